/*
 * Shows the levels of one product as rows and, when a row is tapped, opens that level's detail
 * screen with its series data. With network, a tap asks the server for the content's latest
 * version and compares it with the version saved by ProductRepository. If the saved version is
 * current and the level's JSON file exists, that file is used; otherwise getTOCApi downloads the
 * level tree, rewrites the file, saves version and product records, patches the "seriesData"
 * preference and checks unlock state. Both paths post to the main thread and navigate only from
 * the product_list destination. Without network, only the saved file is tried.
 */
package com.melvivik.ppe

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.melvivik.ppe.database.ProductRepository
import com.melvivik.ppe.database.ProductUnlockRepository
import com.melvivik.ppe.database.ProductUnlocked
import com.melvivik.ppe.database.ProductsDetailsEntity
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.model.VersionDTO
import com.melvivik.ppe.servercommunication.ServerCommunication
import com.melvivik.ppe.servercommunication.serieslist.model.SeriesListResponse
import com.melvivik.ppe.ui.products.ProductsLevelItem
import com.melvivik.ppe.utility.UiUtil
import com.melvivik.ppe.utility.Version
import okhttp3.Response
import java.io.File

/**
 * productName is the same for every row and is put into each navigation bundle and into the
 * default course saved before navigating.
 */
class ProductListAdapter(val items: ArrayList<ProductsLevelItem>, val productName: String,val context : Context
                        ) :
        RecyclerView.Adapter<ProdViewHolder>() {

    lateinit var sharedPreferences : SharedPreferences
    /**
     * Found from the parent RecyclerView in onCreateViewHolder, so it is set before any row exists
     * and therefore before any click can use it.
     */
    lateinit var navigation : NavController
    /**
     * Blocks a second table-of-contents request while one is in flight, so repeated taps do not
     * start parallel downloads; both callbacks clear it.
     */
    private var isAPICalled = false

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Default VersionDTO passed on the offline paths; there isAPICall is false, so it is never
     * handed on to getTOCApi.
     */
    private val versionDTO: VersionDTO = VersionDTO()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):ProdViewHolder{
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parent.context)
        navigation = Navigation.findNavController(parent)
        return ProdViewHolder(LayoutInflater.from(context).inflate(R.layout.levels_list,parent,false))
    }

    override fun onBindViewHolder(holders: ProdViewHolder, position: Int) {
        holders.prodName?.text = items[position].levelName
        holders.prodDesc?.text = items[position].levelDesc

        context?.let {
            Glide.with(it).load(items[position].levelIcon).into(holders.prodImage)
        }

        // With network the tap goes through the version check; offline it only looks for the saved
        // level file and shows the offline snackbar if none exists.
        holders.itemView.setOnClickListener {
            Log.d("product list ","adapter")
            val contentId = items[position].contentId
            if (UiUtil.isNetworkAvailable(context)){
                // hit version api and update
                getLatestVersion(contentId, position, holders)
            } else {
                // offline
                loadDataFromLocalFile(position,holders,versionDTO,contentId,false)
            }
        }
    }

    private fun getLatestVersion(contentId: String, position: Int, holders: ProdViewHolder) {
        // For a contentId of "abc" the path becomes "/content/v1/product/abc/versions/latest".
        val endPoint = "/content/v1/product/{contentId}/versions/latest".replace("{contentId}", contentId)
        // Posted to the main looper so the loading dialog is built on the UI thread.
        handler.post {
            UiUtil.loadingCommonDialog(context,context.getString(R.string.loading),R.drawable.loading)
        }
        ServerCommunication.makeAPICall(endPoint,1,
            null, object : ServerCommunication.ResponseCallBack {
                override fun onSuccess(response: Response) {
                    if (response.isSuccessful) {
                        val responseDataJson = response.body?.string()
                        Log.d("json data", responseDataJson.toString())
                        val gson = Gson()
                        val versionResponse = gson.fromJson(responseDataJson, VersionDTO::class.java) as VersionDTO
                        ProductRepository(context)
                            .getVersionData(contentId) {
                                // Fetch the contents again only when the stored version is older
                                if (it != null) {
                                    // Ordering comes from Version; if the saved version is older,
                                    // the tree is downloaded again. If it is equal or newer, the
                                    // local file is used with isAPICall true, so a missing file
                                    // still leads to a download.
                                    if(Version(it.version) < Version(versionResponse.version)) {
                                        getTOCApi(position, holders, versionResponse, contentId)
                                    } else {
                                        loadDataFromLocalFile(position, holders, versionResponse, contentId, true)
                                    }
                                } else {
                                    // No saved version means the level was never downloaded, so it
                                    // is fetched.
                                    getTOCApi(position, holders, versionResponse, contentId)
                                }
                            }
                    }
                    // Runs whether or not the response succeeded; a failed status closes the
                    // dialog without any message.
                    UiUtil.dismissLoadingDialog()
                }

                override fun onFailure(e: Exception?) {
                    UiUtil.dismissLoadingDialog()
                }
            })
    }

    private fun loadDataFromLocalFile(position: Int, holders: ProdViewHolder,
                                      versionResponse: VersionDTO, contentId: String,
                                      isAPICall: Boolean) {
        val prodName = items[position].levelName
        val levelId = items[position].levelId
        val trackerName = items[position].trackerName
        val sendBundle = Bundle()

        // Level files are stored as "<levelId>.json" under the app files dir plus the
        // environment's download path; getTOCApi reads the previous children from this same
        // location.
        val FILE_LOCATION = context.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath
        val downloadDir = File(FILE_LOCATION)
        val levelFile = File(downloadDir, "$levelId.json")

        if (levelFile.exists()) {

            // The file's existence is checked by path, but its contents are read through
            // UiUtil.readLevel with the environment name and level id.
            val responseDataJson: String =
                UiUtil.readLevel(
                    PPEEnvironmentProvider.sharedInstance()!!.getName(),
                    levelId,
                    context
                )

            var gson = Gson()
            val seriesObj = gson.fromJson(responseDataJson, SeriesListResponse::class.java) as SeriesListResponse

            sendBundle.putParcelable(
                "seriesList",
                seriesObj
            )
            sendBundle.putString("prodName", prodName)
            sendBundle.putString("trackerName", trackerName)
            sendBundle.putString("productName", productName)
            sendBundle.putString("prodId", levelId)

            // Navigation must run on the main thread. It is done only while the current
            // destination is product_list, the action's source, so a result that arrives after the
            // user has left does not navigate.
            Handler(Looper.getMainLooper()).post {
                val thisDest = navigation.currentDestination
                if (thisDest != null && thisDest.id == R.id.product_list) {
                    SharedUserDetails.setDefaultCourse(
                        responseDataJson, productName,
                        levelId, trackerName, prodName)
                    navigation.navigate(
                        R.id.action_product_list_to_productsListDetailFragment, sendBundle
                    )
                }
            }
        } else if (isAPICall && UiUtil.isNetworkAvailable(context)) {
            getTOCApi(position, holders, versionResponse, contentId)
        } else {
            UiUtil.commonSnackBar(context, holders.itemView,
                context.getString(R.string.you_are_offline), R.drawable.offline_snack)
        }
    }

    private fun getTOCApi(
        position: Int,
        holders: ProdViewHolder,
        versionResponse: VersionDTO,
        contentId: String
    ) {
        // The version must be non-null; it goes into the endpoint and into the saved product
        // details.
        val version = versionResponse.version!!
        val prodName = items[position].levelName
        val levelId = items[position].levelId
        val prodIcon = items[position].levelIcon
        val desc = items[position].levelDesc
        val trackerName = items[position].trackerName

        // Asks for the descendants of the content node at this version, down to depth 10, limited
        // to the listed node types.
        val levelFirstEndPoint = "/content/v1/node/{contentId}/{version}/descendants/level/10?type=unit,lesson,activity,resource,resource_group"
            .replace("{contentId}", contentId)
            .replace("{version}", version)

        if(UiUtil.isNetworkAvailable(context)) {
            if (!isAPICalled) {
                isAPICalled = true
                // The previous default course is cleared before the download; it is set again only
                // when navigation happens.
                SharedUserDetails.clearDefaultCourse()
                val userId2 = SharedUserDetails.userId
                ServerCommunication.makeAPICall(levelFirstEndPoint, 1,
                        null, object : ServerCommunication.ResponseCallBack {
                    override fun onSuccess(response: Response) {

                            Log.d("response product ","list adapter" + response);
                            try {
                                // Reset first, so an exception later in this block still lets the
                                // next tap start a request.
                                isAPICalled = false
                                if (response.isSuccessful) {
                                    val responseDataJson = response.body?.string()
                                    var gson = Gson()
                                    val obj = gson.fromJson(responseDataJson, SeriesListResponse::class.java) as SeriesListResponse
                                    // The level file still holds the children that an earlier fetch
                                    // embedded in the stored series data; they are replaced below.
                                    val oldChildren = File(context.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath, "$levelId.json").takeIf { it.exists() }?.readText()
                                    // The old children must be read before this call, because
                                    // writeLevel replaces the level file with the new response.
                                    UiUtil.writeLevel(responseDataJson,context,levelId)

                                    // Tags the version record with the content id, the same id
                                    // that getVersionData is queried with on the next tap.
                                    versionResponse.uid = contentId
                                    ProductRepository(context).insertOrUpdateVersionData(versionResponse)
                                    // Embed the fetched children into the stored series data of this level
                                    val sp = context?.getSharedPreferences("pref", Context.MODE_PRIVATE)
                                        val storedProductList: String? = sp?.getString("seriesData", null)
                                        val storedProductListStringBuilder = StringBuilder()
                                        storedProductListStringBuilder.append(storedProductList)
                                        // The check is a plain substring match of levelId on the
                                        // raw stored JSON text.
                                        if (storedProductList.toString().contains(levelId)) {
                                            val from = "\"id\":\"" + levelId + "\""
                                            val to = "\"id\":\"" + levelId + "\",\"seriesChildren\":" + responseDataJson
                                            // First any earlier embedded children are removed,
                                            // then new ones are inserted after the id. For
                                            // example, with levelId "L1", {"id":"L1","name":"x"}
                                            // becomes
                                            // {"id":"L1","seriesChildren":<response>,"name":"x"}.
                                            // On the next download, the text
                                            // "id":"L1","seriesChildren":<old file> collapses back
                                            // to "id":"L1" before the new children are added.
                                            val updatedSeriesData: String = storedProductListStringBuilder.toString().replace("$from,\"seriesChildren\":$oldChildren", from).replace(from, to)
                                            val editor = context?.getSharedPreferences("pref", Context.MODE_PRIVATE)?.edit()
                                            editor?.putString("seriesData", updatedSeriesData)
                                            editor?.commit()
                                        }

                                    // Unlock state is checked only for a real user, not for
                                    // "defaultAct" or an empty id.
                                    if (userId2 != "defaultAct") {
                                        if (userId2 != "") {
                                            val productUnlockRepository = ProductUnlockRepository(context)
                                            productUnlockRepository.getRecordProductsDBData(object : ProductUnlockRepository.ProductRecordUnlockedDataCallback {
                                                override fun getRecordData(productsDetailsEntities: ProductUnlocked?) {
                                                    // Scans the stored unlocked product ids and sets
                                                    // ScanActivity.isLevelsUnlocked once this level's id
                                                    // is found in the record of the current user;
                                                    // otherwise the flag is left as it is.
                                                    if (productsDetailsEntities?.productIds != null && productsDetailsEntities?.productIds!!.size != 0) {
                                                        for (i in 0..productsDetailsEntities?.productIds!!.size - 1) {
                                                            if (productsDetailsEntities?.userId == userId2) {
                                                                if (levelId == productsDetailsEntities.productIds.get(i)) {
                                                                    ScanActivity.isLevelsUnlocked = true
                                                                    break
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            },userId2)
                                        }
                                    }

                                    val sendBundle = Bundle()
                                    val productsDetailsEntity = ProductsDetailsEntity()
                                    productsDetailsEntity.contentId = contentId
                                    productsDetailsEntity.name = prodName
                                    productsDetailsEntity.id = levelId
                                    productsDetailsEntity.contentId = contentId
                                    productsDetailsEntity.version = version
                                    productsDetailsEntity.productIcon = prodIcon
                                    productsDetailsEntity.description = desc
                                    productsDetailsEntity.trackerName = trackerName
                                    // Saves the level's details with the downloaded version
                                    // alongside the version record saved above.
                                    ProductRepository(context).insertOrUpdate(productsDetailsEntity)
                                    sendBundle.putParcelable(
                                            "seriesList",
                                            obj
                                    )
                                    sendBundle.putString("productName", productName)
                                    sendBundle.putString("prodName", prodName)
                                    sendBundle.putString("trackerName", trackerName)
                                    sendBundle.putString("prodId", levelId)
                                    // Same main-thread, product_list-only guard as the local-file
                                    // path; here the freshly downloaded JSON becomes the default
                                    // course.
                                    Handler(Looper.getMainLooper()).post {
                                        val thisDest = navigation.currentDestination
                                        if (thisDest != null) {
                                            if (thisDest.id == R.id.product_list) {
                                                SharedUserDetails.setDefaultCourse(
                                                    responseDataJson!!,
                                                    productName,
                                                    levelId,
                                                    trackerName,
                                                    prodName
                                                )
                                                navigation.navigate(
                                                    R.id.action_product_list_to_productsListDetailFragment,
                                                    sendBundle
                                                )
                                            }
                                        }
                                    }
                                    UiUtil.dismissLoadingDialog()
                                } else {
                                    UiUtil.commonSnackBar(context, holders.itemView,
                                        context.getString(R.string.service_unavailable), R.drawable.service_snack)
                                }
                            } catch (e: Exception) {
                                // Any exception in the block ends here, such as a JSON parse
                                // failure or a null body at the non-null assertion in
                                // setDefaultCourse. The dialog is closed and the snackbar is
                                // posted to the main thread.
                                Log.e("Exception error", e.toString())
                                UiUtil.dismissLoadingDialog()
                                handler.post { UiUtil.commonSnackBar(context, holders.itemView,
                                    context.getString(R.string.service_unavailable), R.drawable.service_snack) }
                            }
                    }

                    override fun onFailure(e: Exception?) {
                        // Clearing the flag lets the user retry with another tap.
                        isAPICalled = false
                        Log.d("response product ","list adapter" + e);
                        UiUtil.dismissLoadingDialog()
                    }
                })
            }
        } else {
            // The network is gone by the time of the download, so only the saved file is tried,
            // with isAPICall false.
            loadDataFromLocalFile(position, holders, versionDTO, contentId, false)
        }
    }

    override  fun getItemCount(): Int {
        return items.size
    }

}
