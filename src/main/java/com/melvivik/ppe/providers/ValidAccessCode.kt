/*
 * Redeems an access code with the server and then reloads the user's product accesses, using four
 * asynchronous requests that each start the next from inside their onSuccess callback.
 * validateAccessCode submits the code and gets a task id. redeemStatus polls that task until it
 * completes, and getUserSubscriptions repeats until the server reports the data as up to date.
 * checkWithUser then pages through the product accesses, stores them through
 * ProductUnlockRepository and navigates once the last page arrives. Each onFailure closes the
 * loading dialog and shows a message through the main looper.
 */
package com.melvivik.ppe.providers

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.ScanActivity
import com.melvivik.ppe.database.ProductUnlockRepository
import com.melvivik.ppe.database.ProductUnlocked
import com.melvivik.ppe.servercommunication.ServerCommunication
import com.melvivik.ppe.servercommunication.serieslist.model.ProductIdList
import com.melvivik.ppe.utility.UiUtil

import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import okhttp3.Response

import org.json.JSONObject

object ValidAccessCode {

    var totalProductsFetched: Int = 0
    var offsetValue: Int = 0

    /**
     * Posts the code with request type 2 and passes fromSource and accessCode unchanged down the
     * chain, where they are later used for analytics and navigation. userId is concatenated into
     * the path as is, so a null userId becomes the text "null" in the URL.
     */
    fun validateAccessCode(
        accessCode: String?,
        fromSource: String?,
        userId: String?,
        context: Context
    ) {
        val postData = JSONObject()
        // org.json removes a key whose value is null, so a null accessCode sends an empty object.
        postData.put("accessCode", accessCode)

        val url =
            "/user/v3/user/" + userId + "/subscriptions/access-codes/rumba"
        ServerCommunication.makeAPICall(
            url,
            2,
            postData.toString(),
            object : ServerCommunication.ResponseCallBack {
                override fun onSuccess(response: Response) {
                    val responseString = response.body?.string()
                    val jsonObject = JSONObject(responseString)
                    val code = jsonObject.getString("code")
                    // Only a 202 response starts status polling; any other code is a refusal and
                    // shows the "not valid" message.
                    if (code == "202") {
                        // The taskId is the only value carried from this response into the polling
                        // step.
                        val taskId = jsonObject.getJSONObject("data").getString("taskId")
                        redeemStatus(taskId, userId, context, fromSource, accessCode)
                    } else onFailure(Exception())
                }

                override fun onFailure(response: Exception) {
                    UiUtil.dismissLoadingDialog()
                    // The dialog is shown through the main looper: this callback runs on an OkHttp
                    // thread.
                    Handler(Looper.getMainLooper()).post {
                        UiUtil.showNotValidDialog("Code isn\u2019t valid. Please try again.",context) }
                }

            })

    }

    /**
     * Polls the redeem task identified by taskID with request type 1.
     */
    fun redeemStatus(
        taskID: String?,
        userId: String?,
        context: Context,
        fromSource: String?, accessCode: String?
    ) {
        val url = "/user/v3/status/redeem-access-code/" + taskID
        ServerCommunication.makeAPICall(
            url,
            1,
            null,
            object : ServerCommunication.ResponseCallBack {
                override fun onSuccess(response: Response) {
                    val responseString = response.body?.string()
                    val jsonObject = JSONObject(responseString)
                    jsonObject.getString("code")
                    val status = jsonObject.getJSONObject("data").getString("status")

                    // While the task reports INIT or IN_PROGRESS, the same request is reissued at
                    // once from inside the callback with no delay. Polling therefore lasts as long
                    // as the server keeps returning one of those two states.
                    if (status == "IN_PROGRESS" || status == "INIT") {
                        redeemStatus(taskID, userId,context, fromSource, accessCode)
                    } else if (status == "COMPLETED") {
                        val result = jsonObject.getJSONObject("data").getString("result")

                        // ALREADY_USED is handled exactly like SUCCESS: the activation event is
                        // sent and the product refresh still runs.
                        if (result == "SUCCESS" || result == "ALREADY_USED") {

                            AnalyticsProvider.sendCodeActivatedEvent(
                                accessCode!!,
                                PPEApplication.ACTIVATION_MODE
                            )
                            getUserSubscriptions(userId,context,fromSource)
                        } else if (result == "INVALID_ACCESS_CODE") {
                            // INVALID_ACCESS_CODE and ERROR both reuse this callback's onFailure,
                            // so the user sees the same message either way.
                            onFailure(Exception())
                        } else if (result == "ERROR") {
                            onFailure(Exception())
                        }
                    }
                }

                override fun onFailure(response: Exception) {
                    UiUtil.dismissLoadingDialog()
                    // Unlike the other failure handlers, this one shows its dialog after a 100 ms
                    // delay instead of posting it immediately.
                    Handler(Looper.getMainLooper()).postDelayed({
                        UiUtil.showNotValidDialog("Code isn\u2019t valid. Please try again.",context) },100)
                }

            })
    }

    /**
     * Requests the subscription state. The request is repeated while data.upToDate reads "false";
     * getString coerces a JSON boolean into that text.
     */
    fun getUserSubscriptions(userId: String?, context: Context, fromSource: String?) {
        val url = "/user/v2/user/" + userId + "/subscriptions"
        ServerCommunication.makeAPICall(
            url,
            1,
            null,
            object : ServerCommunication.ResponseCallBack {
                override fun onSuccess(response: Response) {
                    val responseString = response.body?.string()
                    val jsonObject = JSONObject(responseString)
                    val code = jsonObject.getString("code")
                    Log.d("user subscription", responseString.toString())

                    if (code == "200") {
                        // Set on every 200 response, before upToDate is checked.
                        ScanActivity.isValidating = true
                        val upToDate = jsonObject.getJSONObject("data").getString("upToDate")
                        if (upToDate == "false")
                            getUserSubscriptions(userId, context, fromSource)
                        else {

                            val newProductList: ArrayList<String> = ArrayList()
                            // A fresh empty list is created here and passed through every page
                            // request, so all pages accumulate into this one list.
                            checkWithUser(userId, 0, newProductList, context, fromSource)
                        }

                    }
                }

                override fun onFailure(response: Exception) {
                    UiUtil.dismissLoadingDialog()
                    Handler(Looper.getMainLooper()).post {
                        UiUtil.showNotValidDialog("Code isn\u2019t valid. Please try again.",context) }
                }

            })

    }

    /**
     * Fetches one page of at most 200 product accesses starting at offset, adds it to productsList
     * and then either requests the next page or finishes the flow.
     */
    fun checkWithUser(
        userId: String?,
        offset: Int,
        productsList: ArrayList<String>,
        context: Context,
        fromSource: String?
    ) {
        // The latch has a count of 1 and is counted down just before await, so await returns
        // immediately.
        val countDownLatch = CountDownLatch(1)
        val sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
        sharedPreferences.getString("defaultCourse", null)

        val url =
            "/user/v3/user/" + userId + "/product-accesses" + "?limit=200" + "&offset=" + offset
        ServerCommunication.makeAPICall(
            url,
            1,
            null,
            object : ServerCommunication.ResponseCallBack {
                override fun onSuccess(response: Response) {
                    val responseString = response.body?.string()
                    val jsonObject = JSONObject(responseString)
                    var unexpiredProductsUserId: String = ""
                    var nextPageRequested = false
                    val code = jsonObject.getString("code")
                    // The total is read before code is checked, so it has to be present in data
                    // even on a non-200 response.
                    val totalProduct = jsonObject.getJSONObject("data").getInt("total")

                    if (code == "200") {
                        jsonObject.getJSONObject("data").getJSONArray("products")
                        // The same body is parsed a second time with Gson, into ProductIdList, for
                        // typed access to each product.
                        val productIdList =
                            Gson().fromJson(
                                responseString,
                                ProductIdList::class.java
                            )
                        var productUnlocked = ProductUnlocked()
                        // Both branches append each productId in page order; inserting at
                        // productsList.size is the same as appending. unexpiredProductsUserId ends
                        // up as the userId of the page's last product, or stays empty when the
                        // page has no products.
                        if (offset == 0) {
                            if (productIdList.data.products.size != 0) {
                                for (i in 0 until productIdList.data.products.size) {
                                    unexpiredProductsUserId = productIdList.data.products[i].userId
                                    val productId = productIdList.data.products[i].productId
                                    productsList.add(productId)
                                }
                            }

                        } else {
                            for (i in 0 until productIdList.data.products.size) {
                                unexpiredProductsUserId = productIdList.data.products[i].userId
                                productsList.add(
                                    productsList.size,
                                    productIdList.data.products[i].productId
                                )


                            }
                        }
                        // Fetch the next page while not all products have been received
                        if (totalProduct > 0) {
                            // Pages are fetched until the accumulated list size equals the server
                            // total; the next offset is the current list size, so with limit 200
                            // and total 450 the calls use offsets 0, 200 and 400. A page that comes
                            // back empty before the total is reached ends the paging.
                            if (productsList.size != totalProduct && productIdList.data.products.size != 0) {
                                nextPageRequested = true
                                // The next page is requested with the userId of this page's last
                                // product rather than the userId parameter. It receives the same
                                // productsList, and the current list size is used as its offset.
                                checkWithUser(
                                    unexpiredProductsUserId,
                                    productsList.size, productsList,
                                    context,
                                    fromSource
                                )
                            }
                        }

                        // The whole list accumulated so far is written after every successful
                        // page, so the stored record grows page by page. After an empty page the
                        // record's userId is "".
                        productUnlocked.userId = unexpiredProductsUserId
                        productUnlocked.productIds = productsList
                        ProductUnlockRepository(context).insertOrUpdateProductUnlocked(productUnlocked)

                    }

                        countDownLatch.countDown()
                        countDownLatch.await()
                        // This point is reached for any response code. A non-200 page therefore
                        // still closes the dialog and navigates, only without storing products.
                        UiUtil.dismissLoadingDialog()
                        // Navigation is posted to the main looper because this callback may run
                        // off the main thread; it runs once, on the last page.
                        if (!nextPageRequested) Handler(Looper.getMainLooper()).postDelayed({
                            // Only "CallToAction" and "codeFragment" lead anywhere. Any other
                            // fromSource, including null, just closes the dialog.
                            if (fromSource == "CallToAction") {
                                // Opens MainActivity with productsPage set to true.
                                val intent = Intent(context, MainActivity::class.java)
                                intent.putExtra(
                                    "productsPage",
                                    true
                                )
                                context.startActivity(intent);
                            } else if (fromSource == "codeFragment") {
                                // The codeFragment path turns the default-course flag off and
                                // records "productsPage" under "Products" in the "access"
                                // preferences. It then posts "products" on the application bus.
                                PPEApplication.setDefaultCourse(false)
                                val accessPrefs =
                                    context.getSharedPreferences("access", Context.MODE_PRIVATE)
                                val edit = accessPrefs.edit()
                                edit.putString("Products", "productsPage")
                                // commit writes synchronously, so the preference is stored before
                                // the bus event is posted.
                                edit.commit()
                                PPEApplication.bus.post("products")
                            }
                        },200)

                }

                // A failed page request closes the loading dialog and says the service is
                // unavailable; it performs no navigation.
                override fun onFailure(response: Exception) {
                    // The message shown here is the service_unavailable string, not the "not
                    // valid" text used by the earlier steps.
                    UiUtil.dismissLoadingDialog()
                    Handler(Looper.getMainLooper()).post {
                        UiUtil.showNotValidDialog(context.getString(R.string.service_unavailable), context) }
                }

            })

    }
}
