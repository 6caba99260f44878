/*
 * Shows each product series as a card with its name and a Glide-loaded image, and on a tap builds
 * the list of level items for that series and navigates to the products screen with them. When the
 * network is available, a background thread requests each level from the environment's base URL
 * one at a time, saves each successful result through ProductRepository, and navigates from the
 * main thread once all requests have finished. Offline, it reads stored details from the
 * repository and builds the same bundle from them. The adapter-wide flags isAPIInProgress, isError
 * and count carry state between the click handler and the network callbacks. A view holder must
 * have been created first, because that sets the navigation controller.
 */
package com.melvivik.ppe

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melvivik.ppe.database.ProductRepository
import com.melvivik.ppe.database.ProductsDetailsEntity
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.ui.products.ProductsLevelItem
import com.melvivik.ppe.ui.products.ProductsListItem
import com.melvivik.ppe.utility.UiUtil
import java.io.IOException
import java.util.concurrent.CountDownLatch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class SeriesAdapter(val items: ArrayList<ProductsListItem>,val context: Context
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * A single client is shared by every card click, so all level requests go through one OkHttp
     * instance.
     */
    private var client: OkHttpClient = OkHttpClient()
    /**
     * Assigned from the parent's navigation controller on every onCreateViewHolder call; the click
     * handlers read it, so it must be set before any card is tapped.
     */
    lateinit var navigation: NavController
    /**
     * Set after the first network failure in a click's batch so that only one offline snackbar is
     * posted; each click resets it to false.
     */
    var isError = false
    /**
     * Number of stored products that matched this series' levels in the offline lookup.
     */
    var count = 0
    /**
     * Blocks a second online fetch while one is running. It is cleared on the main thread after
     * the loop, on a request failure, on a parse exception, or by ServiceUnavailableRunnable.
     */
    var isAPIInProgress = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        navigation = Navigation.findNavController(parent)
        val view = LayoutInflater.from(context).inflate(R.layout.series_cardview, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.productName?.setText(items[position].prodListName)
        context?.let {
            Glide.with(it).load(items[position].prodListImage).into(holder.productImage)
        }
        // The listener captures the position from bind time, and every items[position] lookup
        // below uses it.
        holder.cardView!!.setOnClickListener {
                isError = false
                val size: Int = items[position].levelItem.size
                // One list and one bundle gather results from every level of the series, and both
                // are handed to navigation at the end.
                val addLevel: ArrayList<ProductsLevelItem> = ArrayList()
                val bundle = Bundle()
                // Content ids of the series' levels, passed only to the offline repository query.
                val list: ArrayList<String> = ArrayList()
                for (i in 0 until size) {
                    list.add(items[position].levelItem[i].contentId)
                }
                if (UiUtil.isNetworkAvailable(context)) {
                    //Fetch online only when no other request is in progress
                    if (!isAPIInProgress) {
                        isAPIInProgress = true
                        UiUtil.loadingCommonDialog(
                            context,
                            context.getString(R.string.loading),
                            R.drawable.loading
                        )

                        // Requests run in sequence: each enqueue is followed by latch.await, so
                        // the next level is requested only after the previous callback has counted
                        // down. With three levels, there are three requests and three waits.
                        val k = Thread(Runnable {
                            var i = 0
                            while (i < size) {
                                val prodId = items[position].levelItem[i].levelId
                                val descri = items[position].levelItem[i].levelDesc
                                val levelName = items[position].levelItem[i].levelName
                                // A new latch for each level, because a CountDownLatch cannot be
                                // reset once it reaches zero.
                                val latch = CountDownLatch(1)
                                var responseData: String? = ""

                                val urls = PPEEnvironmentProvider.sharedInstance()!!.baseUrl + "/v1/product/" + prodId
                                val request: Request = Request.Builder()
                                    .addHeader(
                                        "apikey",
                                        PPEEnvironmentProvider.sharedInstance()!!.apiKey
                                    )
                                    .url(urls)
                                    .build()

                                // Both callbacks run on OkHttp's threads. The snackbar and
                                // navigation are posted to the main looper for that reason.
                                client.newCall(request).enqueue(object : Callback {
                                    override fun onFailure(call: Call, e: IOException) {
                                        // On failure, the latch is still counted down so the loop
                                        // moves on to the next level instead of waiting forever.
                                        isAPIInProgress = false
                                        latch.countDown()
                                        if (!isError) {
                                            Handler(Looper.getMainLooper()).post {
                                                UiUtil.dismissLoadingDialog()
                                                //Only once throw offline  snack at a time
                                                UiUtil.commonSnackBar(
                                                    context,
                                                    holder.itemView,
                                                    context.getString(R.string.you_are_offline),
                                                    R.drawable.offline_snack
                                                )
                                            }
                                            isError = true
                                        }
                                    }

                                    override fun onResponse(call: Call, response: Response) {
                                        Log.d("responsse", response.toString())
                                        UiUtil.dismissLoadingDialog()
                                        try {
                                            responseData = response.body!!.string()
                                            val obj = JSONObject(responseData)
                                            // The status field is compared as the string "200".
                                            // Any other status adds nothing for this level, but
                                            // the latch is still released.
                                            if (obj.getString("status").equals("200")) {
                                                Log.d("response data", responseData.toString())
                                                val result = obj.getJSONObject("result")
                                                val trackerName = result.getString("name")
                                                val version = result.getString("version")
                                                val contentId = result.getString("contentId")
                                                val productIcon = result.getString("productIcon")
                                                val id = result.getString("id")

                                                // Because the requests are sequential, entries are
                                                // appended in level order.
                                                addLevel.add(
                                                    ProductsLevelItem(
                                                        prodId,
                                                        levelName,
                                                        productIcon,
                                                        descri,
                                                        contentId,
                                                        version,
                                                        trackerName
                                                    )
                                                )
                                                val producsDetailsEntity = ProductsDetailsEntity()
                                                producsDetailsEntity.apply {
                                                    this.contentId = contentId
                                                    this.productIcon = productIcon
                                                    this.version = version
                                                    this.id = id
                                                    // The stored name comes from the level item, while
                                                    // the response's own name is kept as trackerName.
                                                    this.name = levelName
                                                    this.description = descri
                                                    this.trackerName = trackerName
                                                }

                                                //Save the product details locally, inserting or updating
                                                val productRepository = ProductRepository(context)
                                                productRepository.insertOrUpdate(producsDetailsEntity)
                                            }
                                        }catch (e: Exception){
                                            isAPIInProgress = false
                                            e.printStackTrace()

                                        }
                                        // This sits after the try/catch so the await at 161
                                        // returns both on success and after an exception.
                                        latch.countDown()

                                    }
                                })

                                latch.await()
                                // The bundle is rewritten each pass with the same list reference,
                                // so after the loop it holds every level that was added.
                                bundle.putParcelableArrayList("addlevel", addLevel)
                                bundle.putString("prodTitle", items[position].prodListName)
                                // Stops at the last index. If size is 0 the loop body never runs,
                                // addLevel stays empty, and no navigation happens.
                                if(i == (size-1)) {
                                    break
                                }else{
                                    i++
                                }
                            }

                            // Dialog and navigation changes must happen on the main thread, so the
                            // final step is posted there.
                            val mainHandler = Handler(Looper.getMainLooper())
                            // Execute this code on the main thread
                            mainHandler.post(Runnable {
                                UiUtil.dismissLoadingDialog()
                                isAPIInProgress = false
                                // Navigates only if at least one level loaded and the current
                                // destination is still products, so a late completion does not
                                // fire the series_to_prod action from another screen.
                                if (addLevel.size > 0) {
                                    val currentDestination = navigation.currentDestination
                                    if (currentDestination != null && currentDestination.id == R.id.products) {
                                    navigation.navigate(R.id.series_to_prod, bundle)
                                }
                                }
                            })
                        })
                        k.start()
                    }
                } else {
                    // Offline path: the latch makes the click handler wait for the repository
                    // callback before it checks count.
                    val latch = CountDownLatch(1)
                    count = 0
                    ProductRepository(context).getAllDBData(
                        list,
                        object : ProductRepository.ProductDataCallback {
                            override fun getData(products: List<ProductsDetailsEntity>?) {
                                if (products != null) {
                                    var i = 0

                                    // Compares every stored product's id with every level id of
                                    // this series. With 2 products and 3 levels there are 6
                                    // comparisons, and each match adds one entry and increments
                                    // count.
                                    while (i < products.size) {
                                        val levelId = products[i].id
                                        var j = 0

                                        while (j < size) {

                                            if (levelId.equals(items[position].levelItem[j].levelId)) {
                                                count++
                                                addLevel.add(
                                                    ProductsLevelItem(
                                                        levelId,
                                                        products[i].name!!,
                                                        if (products[i].productIcon != null) products[i].productIcon!! else "",
                                                        products[i].description!!,
                                                        products[i].contentId!!,
                                                        if (products[i].version != null) products[i].version!! else "",
                                                        products[i].trackerName!!
                                                    )
                                                )
                                            }
                                            j++
                                        }
                                        i++
                                    }
                                    latch.countDown()
                                }
                            }
                        })


                    // Blocks the calling thread until getData counts the latch down, which happens
                    // only when products is non-null.
                    latch.await()
                    // count is reset before each offline lookup, so it counts this series' matches only.
                    if (count == 0) {
                        UiUtil.commonSnackBar(
                            context,
                            holder.itemView,
                            context.getString(R.string.you_are_offline),
                            R.drawable.offline_snack
                        )
                    } else {
                        // Uses the same bundle keys as the online path, so the destination reads
                        // both paths the same way.
                        bundle.putParcelableArrayList("addlevel", addLevel)
                        bundle.putString("prodTitle", items[position].prodListName)

                        navigation.navigate(R.id.series_to_prod, bundle)
                    }
                }

        }

    }
}
