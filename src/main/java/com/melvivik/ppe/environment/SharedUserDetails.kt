/*
 * Keeps the signed-in user's state in the "pref" SharedPreferences file and runs the chain of IES
 * requests that fills it. Most getters and setters choose their key from the environment name
 * given by PPEEnvironmentProvider: "Prd" uses the bare key, while "Dev" and "Stg" add that suffix,
 * so one file holds three separate sets of values. The chain runs getIESProfile, sessionCall,
 * getUserIdIES and checkWithUser in turn, and each step is started from the success callback of
 * the step before it. Along the way it saves the user through setUserDetails, hands the unlocked
 * product ids to ProductUnlockRepository and finally opens a screen chosen by fromSource. The IES
 * flag and productName are the exceptions: each is kept under one key that all environments share.
 */
package com.melvivik.ppe.environment

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.ScanActivity
import com.melvivik.ppe.UnlockPracticeActivity
import com.melvivik.ppe.database.ProductUnlockRepository
import com.melvivik.ppe.database.ProductUnlocked
import com.melvivik.ppe.servercommunication.ServerCommunication
import com.melvivik.ppe.servercommunication.serieslist.model.ProductIdList

import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields. The userId property is computed on every read, and all other values live in
 * preferences, so each call reads or writes that file at the time it runs.
 */
object SharedUserDetails {


    /**
     * First step of the IES login chain: profile, then session, then status polling, then product
     * accesses. Each step starts the next from its success callback; a failed request or an error
     * answer ends the chain with a "service unavailable" toast. tokenType is not used here;
     * sessionCall is always passed "IES".
     */
    fun getIESProfile(
        tokenType:String,
        token:String,
        userId:String?,
        url:String,
        context: Context,
        accessCode: String?,
        fromSource: String?,
        qrType: String?
    ){


        // Built by plain concatenation with no separator added, so url must end with a slash. For
        // example, url ".../" and userId "u1" give ".../usercomposite/u1". A null userId becomes
        // the text "null" in the path.
        val urlIES = "$url" + "usercomposite/" + userId

        // The caller's token goes in the token slot of makeIESAPICall. The slot where sessionCall
        // passes its JSON body is null here.
        ServerCommunication.makeIESAPICall(urlIES, 1, null, token,
            object : ServerCommunication.ResponseCallBackIES {
                override fun onSuccess(iesProfileResponse: Response) {
                    // A status outside 2xx takes the same toast path as a transport failure and
                    // leaves the body unread. The return works because onFailure returns Unit.
                    if (!iesProfileResponse.isSuccessful) return onFailure(Exception())
                    // OkHttp's string() reads and consumes the whole body, so this Response cannot
                    // be read a second time.
                    val bodyString: String? = iesProfileResponse.body?.string()
                    val json: JSONObject = JSONObject(bodyString)
                    // Expects {"data":{"identityProfile":{...}}}. If the body lacks either object,
                    // JSONException is thrown inside onSuccess, and nothing here catches it, so
                    // neither the toast nor the next step happens.
                    val profileInfo =  json.getJSONObject("data").getJSONObject("identityProfile")
                    // The three fields start as empty text, so a profile that lacks any of them
                    // still continues the chain with "" for that value.
                    var userGivenName = "";
                    var userFamilyName = "";
                    var homeCountryCode = "";
                    if (profileInfo.has("givenName")){
                        // The cast needs a JSON string. A number, or JSON null stored under the
                        // key, throws ClassCastException instead of falling back to the empty
                        // default.
                        userGivenName = profileInfo.get("givenName") as String
                    }
                    if (profileInfo.has("familyName")){
                        userFamilyName = profileInfo.get("familyName") as String

                    }
                    // The country code follows the same rule. setUserDetails stores it per
                    // environment, and getHomeCountryCode reads it back.
                    if (profileInfo.has("homeCountryCode")){
                        homeCountryCode = profileInfo.get("homeCountryCode") as String

                    }

                    Log.d("session call",json.getJSONObject("data").toString())

                    // sessionCall does not send the names or the country code. It only passes them
                    // on to getUserIdIES, which stores them once the session resolves.
                    sessionCall(
                        "IES",
                        token,
                        userId,
                        userGivenName,
                        userFamilyName,
                        context,
                        accessCode,
                        fromSource,
                        qrType,
                        homeCountryCode


                    )


                }
                override fun onFailure(response: java.lang.Exception) {
                    Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.service_unavailable, Toast.LENGTH_LONG).show() }
                }
            })
    }



    /**
     * Second step: registers an external IES session with the pep back end and hands the returned
     * taskId to getUserIdIES. Only the token and userId go over the network; givenName, familyName
     * and homeCountryCode travel with the chain so they can be stored later.
     */
    @Throws(JSONException::class)
    fun sessionCall(
        tokenType: String,
        token: String,
        userId: String?,
        givenName: String,
        familyName: String,
        context: Context,
        accessCode: String?,
        fromSource: String?,
        qrType: String?,
        homeCountryCode: String?



    ) {

        // The base URL is read at call time, so the session goes to whichever environment the
        // provider reports at that moment. The !! throws if sharedInstance() returns null.
        var pepBaseURL =PPEEnvironmentProvider.sharedInstance()!!.getPepBaseURL()

        // The path starts with a slash and is joined straight onto the pep base URL, unlike the
        // profile URL, which is built from the url argument.
        val sessionCallURL =
            pepBaseURL + "/api/app/mobileedge/v2/user/sessions/external"

        // The body sent is {"type":"IES","token":...,"userId":...}, with type fixed here whatever
        // tokenType holds.
        val sessionCallBody= JSONObject()
        sessionCallBody.put("type", "IES")
        sessionCallBody.put("token", token)
        sessionCallBody.put("userId", userId)

            // The same token goes both into the JSON body and into makeIESAPICall's token slot.
            ServerCommunication.makeIESAPICall(sessionCallURL, 2, sessionCallBody.toString(), token,
                object : ServerCommunication.ResponseCallBackIES {
                    override fun onSuccess(response: Response) {
                        if (!response.isSuccessful) return onFailure(Exception())
                        val bodyString: String? = response.body?.string()
                        val json: JSONObject = JSONObject(bodyString)
                        // Only data.taskId is taken. Because the code calls toString() on it, the
                        // value works whether the server sends a string or a number; 42 becomes
                        // "42" in the status URL.
                        val sessionResponseData =  json.getJSONObject("data").get("taskId");

                        getUserIdIES(sessionResponseData.toString(),givenName,familyName,context,accessCode,fromSource,qrType,homeCountryCode)

                    }
                    override fun onFailure(response: java.lang.Exception) {
                        Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.service_unavailable, Toast.LENGTH_LONG).show() }
                    }
                })

    }


    /**
     * Polls the session status for taskId. Any result other than "SUCCESS" issues the same request
     * again a second later, with no attempt limit. A failed request stops polling with a
     * "service unavailable" toast.
     */
    fun getUserIdIES(taskId:String,givenName:String,familyName: String,context: Context,accessCode: String?,fromSource:String?,qrType: String?,homeCountryCode:String?){

        // The base URL is read again on every poll, so each retry goes to the environment that is
        // current when it runs.
        var pepBaseURL =PPEEnvironmentProvider.sharedInstance()!!.getPepBaseURL()

        // For taskId "42", the status URL ends in
        // /api/app/mobileedge/v2/status/external-session/42.
        val getUserURL = pepBaseURL+"/api/app/mobileedge/v2/status/external-session/"+taskId

        // Both the body slot and the token slot are null for the status request.
        ServerCommunication.makeIESAPICall(getUserURL, 1, null, null,
            object : ServerCommunication.ResponseCallBackIES {
                override fun onSuccess(getUserResponse: Response) {
                    if (!getUserResponse.isSuccessful) return onFailure(Exception())
                    val bodyString: String? = getUserResponse.body?.string()
                    val json: JSONObject = JSONObject(bodyString)
                    // data.result is compared with equals, so only the exact string "SUCCESS" ends
                    // polling. "success" in lower case, or any value that is not a string, goes to
                    // the retry branch.
                    val sessionStatus =  json.getJSONObject("data").get("result")
                    if (sessionStatus.equals("SUCCESS")){

                        // data.userId is read only on success and turned into text, so a numeric
                        // id 123 is stored as "123".
                        val userId =  json.getJSONObject("data").get("userId").toString()

                        // Stores the profile before product access is fetched, so the loggedIn
                        // status and the IES flag are set even if checkWithUser fails later. By
                        // parameter position, givenName goes into the "username" key and
                        // familyName into "firstname".
                        setUserDetails(
                            givenName,familyName,userId.toString(),"loggedIn",homeCountryCode,true
                        )



                        // A new empty list starts paging at offset 0. checkWithUser passes this
                        // same list object through every page it fetches.
                        val productList =  ArrayList<String>()
                        checkWithUser(userId.toString(), 0,productList,context,accessCode,fromSource,qrType)
                    }else{

                        // Session not resolved yet, ask again in a second
                        Handler(Looper.getMainLooper()).postDelayed({
                            // The delayed runnable runs on the main looper, so each repeated
                            // status request is issued from the main thread with unchanged
                            // arguments.
                            getUserIdIES(taskId.toString(),givenName,familyName,context,accessCode,fromSource,qrType,homeCountryCode)
                        }, 1000)


                    }

                }
                // A transport failure or a status outside 2xx on any poll ends polling, and no
                // further retry is posted.
                override fun onFailure(response: java.lang.Exception) {
                    Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.service_unavailable, Toast.LENGTH_LONG).show() }
                }
            })



    }

    /**
     * Fourth step: loads the user's product access ids, up to 200 per request, into productsList
     * and calls itself with the next offset from the success callback. Only the call that handles
     * the final page saves the ids for userId and opens the next screen. The Intent extras come
     * straight from the accessCode, fromSource and qrType passed down the chain.
     */
    fun checkWithUser(userId:String?, offset:Int, productsList:ArrayList<String>, context: Context, accessCode: String?, fromSource: String?, qrType: String?)
    {
        val countDownLatch = CountDownLatch(1)
        // This is a path with no host, unlike the full URLs of the IES steps. offset is the index
        // of the first product wanted, so the second page asks for offset=200. A null userId
        // becomes "null" in the path.
        val productAccessURL = "/user/v3/user/" + userId + "/product-accesses?limit=200&offset=" + offset

        // There is no isSuccessful check on this response; the "code" field inside the JSON body
        // decides what happens.
        ServerCommunication.makeAPICall(productAccessURL, 1, null,
            object : ServerCommunication.ResponseCallBack {
                override fun onSuccess(response: Response) {
                    val bodyString: String? = response.body?.string()
                    val json: JSONObject = JSONObject(bodyString)
                    // Only a numeric 200 passes. get returns an Integer for a JSON 200, and that
                    // equals the boxed 200, but a string "200" does not. With any other code the
                    // callback ends silently: no toast, no save and no navigation.
                    if (json.get("code").equals(200)) {
                        json.getJSONObject("data").getJSONArray("products")
                        // total is the server's full count across all pages and is used below to
                        // decide whether to fetch another page.
                        val total = json.getJSONObject("data").getInt("total")
                        // The same body is parsed a second time, with Gson, into ProductIdList,
                        // from which data.products[i].productId is read.
                        val productIdList = Gson().fromJson(bodyString, ProductIdList::class.java) as ProductIdList
                        val productUnlocked = ProductUnlocked()
                        // Both branches append each page's ids at the end of productsList, keeping
                        // the server's order. Page one fills indexes 0 to 199 and page two fills
                        // 200 to 399.
                        if (offset == 0) {
                            for (i in 0..productIdList.data.products.size - 1) {
                                productsList.add(productIdList.data.products[i].productId)
                            }
                        } else {
                            for (i in 0..productIdList.data.products.size - 1) {
                                productsList.add(productsList.size, productIdList.data.products[i].productId)
                            }
                        }

                        // Fetch the next page while not all products have been received
                        if (total > 0 && productsList.size != total && productIdList.data.products.size != 0) {
                            // The next offset is the number of ids collected so far. For example,
                            // with total 450, the pages start at offsets 0, 200 and 400. Only the
                            // last page runs the save-and-navigate block below; a page that comes
                            // back empty ends the paging.
                            checkWithUser(userId, productsList.size, productsList, context, accessCode, fromSource, qrType)
                            return
                        }
                        // Reached when total is 0, when the collected count equals total, or when
                        // a page comes back empty. With total 0, the first page ends paging and an
                        // empty list is saved.
                        Log.d("product ist ", productsList.size.toString())

                        if (userId != null) {
                            // The row is keyed by userId, and productIds is the same list object
                            // that was filled across all pages.
                            productUnlocked.userId = userId
                            productUnlocked.productIds = productsList
                            // The ids are handed to the repository before any screen is started.
                            ProductUnlockRepository(context).insertOrUpdateProductUnlocked(productUnlocked)
                            countDownLatch.countDown()
                            countDownLatch.await()
                            // fromSource picks the next screen. "codeFragment" reopens
                            // MainActivity on the code page with the access code and QR type.
                            // "CallToAction" opens UnlockPracticeActivity with those same two
                            // values. Any other value, including null, opens MainActivity marked
                            // as coming from account creation.
                            if (fromSource == "codeFragment") {
                                val intent = Intent(context, MainActivity::class.java)
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
                                // that is not an Activity, such as the application context;
                                // Android requires the flag in that case.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("codepage", true)
                                intent.putExtra("fromSource", fromSource)
                                intent.putExtra("accessCode", accessCode)
                                intent.putExtra("qrType", qrType)
                                context.startActivity(intent)
                            } else if (fromSource == "CallToAction") {
                                val intent = Intent(context, UnlockPracticeActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("fromSource", fromSource)
                                intent.putExtra("accessCode", accessCode)
                                intent.putExtra("qrType", qrType)
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, MainActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("isFromCreateAccount", true)
                                context.startActivity(intent)
                            }
                        } else {
                            // Reached only when userId is null. Nothing is saved and no screen
                            // opens; the only effect is that this static flag is cleared.
                            ScanActivity.isLevelsUnlocked = false
                        }
                    }
                }
                // A failure on any page stops paging, and the ids already collected in
                // productsList are not saved.
                override fun onFailure(response: java.lang.Exception) {
                    Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.service_unavailable, Toast.LENGTH_LONG).show() }
                }
            })
    }






    /**
     * Computed on every read from the environment's key: "userId" for Prd, "userIdDev" for Dev and
     * "userIdStg" for Stg. An environment name outside these three keeps the first read, which
     * uses the Prd key. Returns "" when nothing is stored and after either clear method.
     */
    val userId: String
        get()
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var userId: String? = sharedPreference?.getString("userId", "")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                userId = sharedPreference?.getString("userId", "")
            }
            "Dev" ->
            {
                userId = sharedPreference?.getString("userIdDev", "")
            }
            "Stg" ->
            {
                userId = sharedPreference?.getString("userIdStg", "")
            }

        }

        return userId!!
    }

    /**
     * Writes the two names, userId, login status and country code under the current environment's
     * keys. The IES flag goes under the single key "IES" in every branch, so all environments
     * share it. For an environment name outside the three, nothing is put, though apply() still
     * runs.
     */
    fun setUserDetails(userName:String,firstUserName:String, userId:String, loginStatus:String,homeCountryCode: String?,ies:Boolean)
    {
        val sharedPreference =  PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()

        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                editor.putString("username",userName)
                editor.putString("firstname",firstUserName)
                editor.putString("userId", userId)
                editor.putString("loggedInStatus", loginStatus)
                editor.putString("homeCountryCode", homeCountryCode)

                editor.putBoolean("IES", ies)
            }
            "Dev" ->
            {
                editor.putString("usernameDev",userName)
                editor.putString("firstnameDev",firstUserName)
                editor.putString("userIdDev", userId)
                editor.putString("loggedInStatusDev", loginStatus)
                editor.putString("homeCountryCodeDev", homeCountryCode)

                editor.putBoolean("IES", ies)


            }
            "Stg" ->
            {
                editor.putString("usernameStg",userName)
                editor.putString("firstnameStg",firstUserName)
                editor.putString("userIdStg", userId)
                editor.putString("loggedInStatusStg", loginStatus)
                editor.putString("homeCountryCodeStg", homeCountryCode)

                editor.putBoolean("IES", ies)

            }

        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the getters here see the new values on their next call.
        editor.apply()
    }
    /**
     * Returns the stored status text, not a boolean. It is "loggedIn" after the IES chain, ""
     * after either clear method, and "defaultAct" when the key was never written for this
     * environment.
     */
    fun isUserLoggedIn(): String
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var loggedInStatus: String? = sharedPreference?.getString("loggedInStatus", "defaultAct")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                loggedInStatus = sharedPreference?.getString("loggedInStatus", "defaultAct")
            }
            "Dev" ->
            {
                loggedInStatus = sharedPreference?.getString("loggedInStatusDev", "defaultAct")
            }
            "Stg" ->
            {
                loggedInStatus = sharedPreference?.getString("loggedInStatusStg", "defaultAct")
            }

        }

        return loggedInStatus!!
    }

    /**
     * Reads the "username" key. Both setUserDetails and setExtraUserDetails fill it from their
     * first parameter, which in the IES chain is the profile's givenName.
     */
    fun getUserName():String
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var username: String? = sharedPreference?.getString("username", "")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                username = sharedPreference?.getString("username", "")
            }
            "Dev" ->
            {
                username = sharedPreference?.getString("usernameDev", "")
            }
            "Stg" ->
            {
                username = sharedPreference?.getString("usernameStg", "")
            }

        }

        return username!!
    }

    /**
     * Reads the "firstname" key, which both setters fill from their second parameter. In the IES
     * chain that is the profile's familyName.
     */
    fun getUserFirstName():String
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var firstname: String? = sharedPreference?.getString("firstname", "")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                firstname = sharedPreference?.getString("firstname", "")
            }
            "Dev" ->
            {
                firstname = sharedPreference?.getString("firstnameDev", "")
            }
            "Stg" ->
            {
                firstname = sharedPreference?.getString("firstnameStg", "")
            }

        }

        return firstname!!
    }
    /**
     * Only setUserDetails writes this key, and neither clear method touches it. A cleared user
     * therefore still returns the last stored country code, or "" if none was ever stored.
     */
    fun getHomeCountryCode():String
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var homeCountryCode: String? = sharedPreference?.getString("homeCountryCode", "")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                homeCountryCode = sharedPreference?.getString("homeCountryCode", "")
            }
            "Dev" ->
            {
                homeCountryCode = sharedPreference?.getString("homeCountryCodeDev", "")
            }
            "Stg" ->
            {
                homeCountryCode = sharedPreference?.getString("homeCountryCodeStg", "")
            }

        }

        return homeCountryCode!!
    }

    /**
     * All three branches read the same unsuffixed "IES" key that setUserDetails writes, so the
     * result does not depend on the environment. It is false until setUserDetails has run, and no
     * clear method here resets it.
     */
    fun getIESType():Boolean
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var iesAvailable = sharedPreference?.getBoolean("IES",false)

        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                iesAvailable = sharedPreference?.getBoolean("IES",false)
            }
            "Dev" ->
            {
                iesAvailable = sharedPreference?.getBoolean("IES",false)
            }
            "Stg" ->
            {
                iesAvailable = sharedPreference?.getBoolean("IES",false)
            }

        }

        return iesAvailable!!

    }

    /**
     * Writes eleven fields under the environment's keys. Four of them are the keys setUserDetails
     * also writes, so each setter overwrites the other's username, firstname, userId and login
     * status. Unlike setUserDetails, it writes neither homeCountryCode nor the IES flag.
     */
    fun setExtraUserDetails(userName:String, firstUserName:String, userId:String, loginStatus:String, lastUserName:String, email:String,
                            language:String, nativeLanguage:String, country:String, timezone:String, termsOfUse:Boolean)
    {
        val sharedPreference =  PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()

        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                editor.putString("username",userName)
                editor.putString("firstname",firstUserName)
                editor.putString("userId", userId)
                editor.putString("loggedInStatus", loginStatus)
                editor.putString("lastUserName", lastUserName)
                editor.putString("email", email)
                editor.putString("language", language)
                editor.putString("nativeLanguage", nativeLanguage)
                editor.putString("country", country)
                editor.putString("timezone", timezone)
                editor.putBoolean("termsOfUse", termsOfUse)

            }
            "Dev" ->
            {
                editor.putString("usernameDev",userName)
                editor.putString("firstnameDev",firstUserName)
                editor.putString("userIdDev", userId)
                editor.putString("loggedInStatusDev", loginStatus)
                editor.putString("lastUserNameDev", lastUserName)
                editor.putString("emailDev", email)
                editor.putString("languageDev", language)
                editor.putString("nativeLanguageDev", nativeLanguage)
                editor.putString("countryDev", country)
                editor.putString("timezoneDev", timezone)
                editor.putBoolean("termsOfUseDev", termsOfUse)

            }
            "Stg" ->
            {
                editor.putString("usernameStg",userName)
                editor.putString("firstnameStg",firstUserName)
                editor.putString("userIdStg", userId)
                editor.putString("loggedInStatusStg", loginStatus)
                editor.putString("lastUserNameStg", lastUserName)
                editor.putString("emailStg", email)
                editor.putString("languageStg", language)
                editor.putString("nativeLanguageStg", nativeLanguage)
                editor.putString("countryStg", country)
                editor.putString("timezoneStg", timezone)
                editor.putBoolean("termsOfUseStg", termsOfUse)

            }

        }

        editor.apply()
    }

    /**
     * Writes empty strings instead of removing keys, so readers get "" rather than their own
     * defaults. For example, isUserLoggedIn then returns "" rather than "defaultAct". termsOfUse
     * is set to false, and the same eleven keys as setExtraUserDetails are covered.
     */
    fun clearExtraUserDetails()
    {
        val sharedPreference =  PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()

        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                editor.putString("username","")
                editor.putString("firstname","")
                editor.putString("userId", "")
                editor.putString("loggedInStatus", "")
                editor.putString("lastUserName", "")
                editor.putString("email", "")
                editor.putString("language", "")
                editor.putString("nativeLanguage", "")
                editor.putString("country", "")
                editor.putString("timezone", "")
                editor.putBoolean("termsOfUse", false)

            }
            "Dev" ->
            {
                editor.putString("usernameDev","")
                editor.putString("firstnameDev","")
                editor.putString("userIdDev", "")
                editor.putString("loggedInStatusDev", "")
                editor.putString("lastUserNameDev", "")
                editor.putString("emailDev", "")
                editor.putString("languageDev", "")
                editor.putString("nativeLanguageDev", "")
                editor.putString("countryDev", "")
                editor.putString("timezoneDev", "")
                editor.putBoolean("termsOfUseDev", false)

            }
            "Stg" ->
            {
                editor.putString("usernameStg","")
                editor.putString("firstnameStg","")
                editor.putString("userIdStg", "")
                editor.putString("loggedInStatusStg", "")
                editor.putString("lastUserNameStg", "")
                editor.putString("emailStg", "")
                editor.putString("languageStg", "")
                editor.putString("nativeLanguageStg", "")
                editor.putString("countryStg", "")
                editor.putString("timezoneStg", "")
                editor.putBoolean("termsOfUseStg", false)

            }

        }

        editor.apply()
    }

    /**
     * Blanks only the four core keys. The extra profile fields, homeCountryCode, the IES flag, the
     * default course data and the notification setting stay stored.
     */
    fun clearUserDetails()
    {
        val sharedPreference =  PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()

        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                editor.putString("username","")
                editor.putString("firstname","")
                editor.putString("userId", "")
                editor.putString("loggedInStatus", "")
            }
            "Dev" ->
            {
                editor.putString("usernameDev","")
                editor.putString("firstnameDev","")
                editor.putString("userIdDev", "")
                editor.putString("loggedInStatusDev", "")
            }
            "Stg" ->
            {
                editor.putString("usernameStg","")
                editor.putString("firstnameStg","")
                editor.putString("userIdStg", "")
                editor.putString("loggedInStatusStg", "")
            }

        }

        editor.apply()
    }

    /**
     * Stores the chosen course JSON under the environment's keys, together with its level id,
     * level name and analytics name, and marks the course as set.
     */
    fun setDefaultCourse(defaultCourseJson:String, productName:String, levelID:String, levelName:String, analyticName:String)
    {
        val sharedPreference =  PPEApplication.applicationContext()?.getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreference?.edit()
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                editor?.putString("defaultCourse", defaultCourseJson)
                editor?.putBoolean("defaultCourseSet", true)
                editor?.putString("defaultCourseLevelId", levelID)
                editor?.putString("defaultLevelName", levelName)
                editor?.putString("analyticProdName", analyticName)
            }
            "Dev" ->
            {
                editor?.putString("defaultCourseDev", defaultCourseJson)
                editor?.putBoolean("defaultCourseSetDev", true)
                editor?.putString("defaultCourseLevelIdDev", levelID)
                editor?.putString("defaultLevelNameDev", levelName)
                editor?.putString("analyticProdNameDev", analyticName)
            }
            "Stg" ->
            {
                editor?.putString("defaultCourseStg", defaultCourseJson)
                editor?.putBoolean("defaultCourseSetStg", true)
                editor?.putString("defaultCourseLevelIdStg", levelID)
                editor?.putString("defaultLevelNameStg", levelName)
                editor?.putString("analyticProdNameStg", analyticName)
            }

        }

        // productName is written after the when under one key that all environments share, so it
        // is stored even for an environment name outside the three.
        editor?.putString("productName", productName)
        editor?.apply()

    }

    /**
     * Returns "nothing" when no level name has been stored for this environment;
     * clearDefaultCourse does not reset this value.
     */
    fun getDefaultLevelName():String
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var name: String? = sharedPreference?.getString("defaultLevelName", "nothing")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                name = sharedPreference?.getString("defaultLevelName", "nothing")
            }
            "Dev" ->
            {
                name = sharedPreference?.getString("defaultLevelNameDev", "nothing")
            }
            "Stg" ->
            {
                name = sharedPreference?.getString("defaultLevelNameStg", "nothing")
            }

        }

        return name!!
    }

    /**
     * Has the same "nothing" default. Only setDefaultCourse writes this value.
     */
    fun getAnalyticName():String
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var name: String? = sharedPreference?.getString("analyticProdName", "nothing")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                name = sharedPreference?.getString("analyticProdName", "nothing")
            }
            "Dev" ->
            {
                name = sharedPreference?.getString("analyticProdNameDev", "nothing")
            }
            "Stg" ->
            {
                name = sharedPreference?.getString("analyticProdNameStg", "nothing")
            }

        }

        return name!!
    }

    /**
     * Only setDefaultCourse writes this flag, and it always writes true. After clearDefaultCourse,
     * this still returns true while getDefaultCourse returns "nothing".
     */
    fun isDefaultCourseSet(): Boolean
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var defaultCourse: Boolean = sharedPreference.getBoolean("defaultCourseSet", false)
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                defaultCourse = sharedPreference.getBoolean("defaultCourseSet", false)
            }
            "Dev" ->
            {
                defaultCourse = sharedPreference.getBoolean("defaultCourseSetDev", false)
            }
            "Stg" ->
            {
                defaultCourse = sharedPreference.getBoolean("defaultCourseSetStg", false)
            }

        }

        return defaultCourse
    }

    /**
     * Returns the course JSON stored by setDefaultCourse. It returns "nothing" both when nothing
     * was stored and after clearDefaultCourse, because that method writes the same text.
     */
    fun getDefaultCourse():String
    {
        var productsDataString: String? = null
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        productsDataString = sharedPreference?.getString("defaultCourse", "nothing")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                productsDataString = sharedPreference?.getString("defaultCourse", "nothing")
            }
            "Dev" ->
            {
                productsDataString = sharedPreference?.getString("defaultCourseDev", "nothing")
            }
            "Stg" ->
            {
                productsDataString = sharedPreference?.getString("defaultCourseStg", "nothing")
            }

        }

        return productsDataString!!
    }

    /**
     * Returns the levelID that was passed to setDefaultCourse, or "nothing" when none is stored
     * for this environment.
     */
    fun getDefaultCourseId():String
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var courseId: String?  = sharedPreference?.getString("defaultCourseLevelId", "nothing")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                courseId = sharedPreference?.getString("defaultCourseLevelId", "nothing")
            }
            "Dev" ->
            {
                courseId = sharedPreference?.getString("defaultCourseLevelIdDev", "nothing")
            }
            "Stg" ->
            {
                courseId = sharedPreference?.getString("defaultCourseLevelIdStg", "nothing")
            }

        }

        return courseId!!
    }

    /**
     * Stores the version text per environment. Nothing is written for an environment name outside
     * the three.
     */
    fun setManifestVersion(version: String)
    {
        val sharedPreference =  PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                editor.putString("manifestNew", version)
            }
            "Dev" ->
            {
                editor.putString("manifestNewDev", version)
            }
            "Stg" ->
            {
                editor.putString("manifestNewStg", version)
            }

        }

        editor.apply()

    }

    /**
     * Returns "" until setManifestVersion has run in the current environment. For example, a value
     * stored under "manifestNew" while on Prd is not seen after switching to Dev.
     */
    fun getManifestVersion():String
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var manifestNew: String? = sharedPreference?.getString("manifestNew", "")
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                manifestNew = sharedPreference?.getString("manifestNew", "")
            }
            "Dev" ->
            {
                manifestNew = sharedPreference?.getString("manifestNewDev", "")
            }
            "Stg" ->
            {
                manifestNew = sharedPreference?.getString("manifestNewStg", "")
            }

        }

        return manifestNew!!
    }

    /**
     * Resets only the course JSON, to "nothing". The level id, level name, analytics name, the set
     * flag and productName keep their values.
     */
    fun clearDefaultCourse()
    {
        val sharedPreference =  PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()

        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                editor.putString("defaultCourse","nothing")
            }
            "Dev" ->
            {
                editor.putString("defaultCourseDev","nothing")
            }
            "Stg" ->
            {
                editor.putString("defaultCourseStg","nothing")
            }

        }

        editor.apply()
    }

    /**
     * Stores one flag per environment. getNotificationStatus returns false until this has been
     * called in the current environment.
     */
    fun setNotificationStatus(allow: Boolean)
    {
        val sharedPreference =  PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreference.edit()
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                editor.putBoolean("notification", allow)
            }
            "Dev" ->
            {
                editor.putBoolean("notificationDev", allow)
            }
            "Stg" ->
            {
                editor.putBoolean("notificationStg", allow)
            }

        }

        editor.apply()
    }

    fun getNotificationStatus(): Boolean
    {
        val sharedPreference = PPEApplication.applicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        var notificationNew = sharedPreference.getBoolean("notification", false)
        when(PPEEnvironmentProvider.sharedInstance()!!.getName())
        {
            "Prd" ->
            {
                notificationNew = sharedPreference.getBoolean("notification", false)
            }
            "Dev" ->
            {
                notificationNew = sharedPreference.getBoolean("notificationDev", false)
            }
            "Stg" ->
            {
                notificationNew = sharedPreference.getBoolean("notificationStg", false)
            }

        }

        return notificationNew
    }

}
