/*
 * Builds the list of a series' units with their lock, expand and download state, and keeps it
 * current with download events from the app's event bus. onCreateView builds and caches the view
 * only once. Its data comes either from the stored default course (a JSON SeriesListResponse, plus
 * an unlock lookup in ProductUnlockRepository that it waits for on a latch) or from the
 * "seriesList" argument. buildItemList turns the units into adapter rows. onResume rebuilds those
 * rows when the shared completion flag is set, and the @Subscribe methods pass bus events to the
 * adapter that onCreateView assigned.
 */
package com.melvivik.ppe.ui.productsDetail

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.ScanActivity
import com.melvivik.ppe.database.ProductUnlockRepository
import com.melvivik.ppe.database.ProductUnlocked
import com.melvivik.ppe.downloadmanager.models.DownloadStatus
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.providers.AnalyticsProvider
import com.melvivik.ppe.servercommunication.serieslist.model.Children
import com.melvivik.ppe.servercommunication.serieslist.model.SeriesListResponse
import com.melvivik.ppe.utility.DownloadAssignment
import com.melvivik.ppe.utility.DownloadEventData
import com.squareup.otto.Subscribe

import java.util.concurrent.CountDownLatch

/**
 * Also serves as the adapter's click listener, so a tapped row can scroll the list.
 */
class ProductsListDetailFragment: Fragment(), ProductItemAdapter.OnPositionClickListener {
    private lateinit var viewModel: ProductsListDetailViewModel
    private lateinit var seriesListResponse: SeriesListResponse
    private var recyclerView: RecyclerView? = null
    /**
     * The cached root view; while it is non-null, onCreateView skips inflation, bus registration
     * and adapter setup and returns it as is.
     */
    private var viewLayout: View? = null
    private lateinit var productUpdater: ProductItemAdapter
    private var titleText = ""
    private val executeHandler = Handler(Looper.getMainLooper())
    private var currentVisiblePosition = 0
    /**
     * Holds the same instance as productUpdater, taken from it in onCreateView.
     */
    private lateinit var itemAdapter: ProductItemAdapter
    private var directoryPath = ""
    /**
     * Set only on the default-course path; on the argument path it stays "", and buildItemList
     * passes it to the download checks.
     */
    private var oldDirectoryPath = ""
    private var productName = ""
    private var seriesName = ""
    private var trackerName = ""
    private var prodId = ""
    private var unitId = ""
    lateinit var navigation: NavController
    private var isExecuting = false
    companion object {
        /**
         * Shared by every instance; onResume reads it, rebuilds the rows when it is true, then
         * clears it.
         */
        var isLessonDownloadCompleted = false
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The "access" file's "Products" entry is read here; the "pref" file read later supplies
        // the product name.
        val sharedPreferences = requireContext().getSharedPreferences("access", Context.MODE_PRIVATE)
        val navController = container?.let { Navigation.findNavController(it) }
        PPEApplication.setDefaultCourse(false)
        val value = sharedPreferences.getString("Products", "nothing")
        sharedPreferences.getBoolean("activity", false)
        // When the stored value is "productsPage" and this fragment is the current destination,
        // navigation moves on to the product fragment; the view is still built below.
        if (value == "productsPage") {
            val destinationId = navController!!.currentDestination

            destinationId?.let { destId ->
                when (destId.id) {
                    R.id.productsListDetailFragment -> {
                        PPEApplication.setDefaultCourse(false)
                        titleText = "Products"
                        navController.navigate(R.id.action_productsListDetailFragment_to_ProductFragment)
                    }
                }
            }
        }

        if (viewLayout == null) {
            PPEApplication.bus.register(this)

            val layoutManager = LinearLayoutManager(container?.context)
            // Count of one: each path below calls countDown exactly once, either in the repository
            // callback or straight away.
            val countDownLatch = CountDownLatch(1)
            val sharedPreferences: SharedPreferences? =
                context?.getSharedPreferences("pref", Context.MODE_PRIVATE)
            if (SharedUserDetails.isDefaultCourseSet()) {
                val defaultLevel = SharedUserDetails.getDefaultCourse()
                val defaultLevelID = SharedUserDetails.getDefaultCourseId()
                trackerName = SharedUserDetails.getDefaultLevelName() ?: ""
                seriesName = SharedUserDetails.getAnalyticName() ?: ""
                prodId = defaultLevelID ?: ""
                // "nothing" is the value stored when no default course exists; the view is then
                // not inflated on this path.
                if (defaultLevel != "nothing") {
                    seriesListResponse = Gson().fromJson(defaultLevel, SeriesListResponse::class.java)
                    unitId = seriesListResponse.id!!
                    var productName = sharedPreferences!!.getString("productName", "")!!
                    // Removes all whitespace, so "Hard Hat" with default level "p1" and series id
                    // "u7" gives the old path "HardHat/p1/u7".
                    productName = productName.replace("\\s".toRegex(), "")
                    this@ProductsListDetailFragment.productName = productName
                    oldDirectoryPath =
                        this@ProductsListDetailFragment.productName + "/" + defaultLevelID + "/" + seriesListResponse.id

                    val userId = SharedUserDetails.userId

                    // For "defaultAct" or an empty user id there is nothing to look up, so the
                    // latch is released straight away and the unlock flag keeps its current value.
                    if (userId != "defaultAct" && userId != "") {
                        val recordProductDBProvider = ProductUnlockRepository(context)
                        // Levels get unlocked when this user's unlocked products contain the default course
                        recordProductDBProvider.getRecordProductsDBData(object: ProductUnlockRepository.ProductRecordUnlockedDataCallback{
                            override fun getRecordData(productsDetailsEntities: ProductUnlocked?) {
                                productsDetailsEntities?.let {dataList ->

                                    if (!dataList.productIds.isNullOrEmpty()) {
                                        // The flag is only ever set to true here, never cleared,
                                        // so an unlock found earlier stays in force.
                                        for (i in 0 until dataList.productIds!!.size) {
                                            if (dataList.userId == userId && defaultLevelID == dataList.productIds!![i]) {
                                                ScanActivity.isLevelsUnlocked = true
                                            }
                                        }
                                    }
                                }
                                // Released once the record has been looked at, also when it is null.
                                countDownLatch.countDown()
                            }
                        }, userId)
                    } else {
                        countDownLatch.countDown()
                    }

                    // The callback runs on the repository's worker thread, so isLevelsUnlocked is
                    // settled before the list is built.
                    countDownLatch.await()

                    // The title is the English series name, or "Products" when that name is
                    // missing.
                    if (seriesListResponse.name?.en_EN != null) {
                        titleText = seriesListResponse.name?.en_EN ?: ""
                    } else {
                        titleText = "Products"
                    }

                    viewLayout = inflater.inflate(R.layout.products_list_detail_fragment, container, false)
                    recyclerView = viewLayout?.findViewById(R.id.rv_item)
                    // Only trims the ends and removes plain spaces: " Hard Hat " becomes
                    // "HardHat", but tabs remain, unlike the regex used for the old path.
                    directoryPath = sharedPreferences.getString("productName", "")!!.trim().replace(" ", "")
                    // Keeps the fallback chosen above when the English name is null.
                    titleText = seriesListResponse.name?.en_EN ?: titleText
                    val units = seriesListResponse.children!!
                    val items = buildItemList(units)
                    // The adapter gets both directory paths plus the analytics and id values, so
                    // it can locate downloads and report events for each row.
                    productUpdater = ProductItemAdapter(items, requireContext(), viewLayout!!, directoryPath, oldDirectoryPath, seriesName, trackerName, prodId, unitId, titleText,this)
                    // itemAdap is the adapter only when container and its context are non-null.
                    val itemAdap = container?.let {
                        it.context?.let {
                            productUpdater
                        }
                    }
                    itemAdapter = itemAdap!!
                    recyclerView?.adapter = itemAdapter
                    recyclerView?.layoutManager = layoutManager
                }
            } else {
                viewLayout = inflater.inflate(R.layout.products_list_detail_fragment, container, false)
                recyclerView = viewLayout?.findViewById(R.id.rv_item)
                // Without a default course, everything comes from the navigation arguments: the
                // Parcelable series, the tracker, product id and name strings, and "productName"
                // for the download folder.
                seriesListResponse = arguments?.getParcelable("seriesList")!!
                titleText = seriesListResponse.name?.en_EN!!

                trackerName = (arguments?.getString("trackerName", "") ?: "")
                prodId = (arguments?.getString("prodId", "") ?: "")
                seriesName = (arguments?.getString("prodName", "") ?: "")
                unitId = seriesListResponse.id!!
                directoryPath = arguments?.getString("productName")?.trim()?.replace(" ", "")!!
                val units = seriesListResponse.children!!
                val items = buildItemList(units)

                productUpdater = ProductItemAdapter(items, requireContext(), viewLayout!!, directoryPath, oldDirectoryPath, seriesName, trackerName, prodId, unitId, titleText,this)
                val itemAdap = container?.let {
                    it.context?.let {
                        productUpdater
                    }
                }
                itemAdapter = itemAdap!!
            }
            // On the default-course path this sets the same adapter and layout manager a second
            // time; on the argument path it is their first assignment.
            recyclerView?.adapter = itemAdapter
            recyclerView?.layoutManager = layoutManager
        }
        // Runs on every call, including when the cached view is returned, so the action bar title
        // is set again each time.
        val activity = activity as AppCompatActivity
        activity.supportActionBar!!.title = titleText

        return viewLayout
    }
    override fun onResume() {
       super.onResume()
        // Relies on seriesListResponse having been assigned in onCreateView.
        val children = seriesListResponse.children!!
        if(isLessonDownloadCompleted){
            // Rebuilds the rows so download and lock state reflect the latest unlock flag and
            // files on disk.
            productUpdater.updateAdapter(buildItemList(children))
            isLessonDownloadCompleted = false
        }
        // Sends a screen view on every resume, not only on the first display.
        AnalyticsProvider.sendProductScreenView("Product",seriesName,prodId, trackerName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ProductsListDetailViewModel::class.java)
    }

    /**
     * Changes the given Children in place and returns them in a new list. With three units and
     * levels locked, the result is [unit0 expanded and unlocked, marker row, unit1 locked, unit2
     * locked]. When unlocked, the result is the three units, all unlocked and with no marker. An
     * empty input gives an empty list.
     */
    private fun buildItemList(list: List<Children>): MutableList<Children> {
        val items: MutableList<Children> = mutableListOf()
        if (list.isNotEmpty()) {
            for (index in list.indices) {
                if (index == 0) {
                    list[index].isExpanded = true
                    list[index].locked = false
                    // Download state is checked only for the first unit and for unlocked units;
                    // locked units keep whatever isDownloaded they already had.
                    list[index].isDownloaded = DownloadAssignment.getInstance().checkForUnitDownloadCompletion(list[index].children, oldDirectoryPath)
                    list[index].itemType = 0
                } else {
                    list[index].isExpanded = false
                    list[index].locked = !ScanActivity.isLevelsUnlocked
                    list[index].itemType = 0
                    if (ScanActivity.isLevelsUnlocked) {
                        list[index].isDownloaded = DownloadAssignment.getInstance().checkForUnitDownloadCompletion(list[index].children, oldDirectoryPath)
                    }
                }
                items.add(list[index])
            }

            if (!ScanActivity.isLevelsUnlocked) {
                val viewValue = Children()
                viewValue.itemType = 1
                // The marker row (itemType 1, otherwise empty) goes right after the first unit;
                // the list has at least one entry here, so index 1 is valid.
                items.add(1, viewValue)
            }
        }

        return items
    }

    override fun onClick(position: Int) {
        // The stored position is written here and not read anywhere else in this class.
        currentVisiblePosition = position
        recyclerView?.smoothScrollToPosition(position)
    }

    override fun onDestroy() {
        // Dropping the cached view lets the next instance inflate afresh; the bus registration
        // made in onCreateView along with it is undone here.
        if (viewLayout != null) PPEApplication.bus.unregister(this)
        viewLayout = null
        super.onDestroy()
    }

    @Subscribe
    fun updateToUI(downloadEventData: DownloadEventData) {
        // A "cloudEvent" is forwarded only when it has a contentId; a "downloadEvent" is forwarded
        // by position; any other event type is ignored.
        if (downloadEventData.eventType == "cloudEvent") {
            downloadEventData.contentId?.let { itemAdapter.setAdapterValues(it, downloadEventData.position, downloadEventData.actualSize, downloadEventData.downloadedSize, downloadEventData.status) }
        }else if(downloadEventData.eventType == "downloadEvent"){
            itemAdapter.checkIfUnitIsDownloaded(downloadEventData.position, downloadEventData.actualSize, downloadEventData.downloadedSize, downloadEventData.status)
        }
    }

    @Subscribe
    fun updateDownloadStatus(data: HashMap<String, MutableList<DownloadStatus>>){
        // The map from string keys to status lists is passed to the adapter unchanged.
        itemAdapter.setAdapterValues(data)
    }
}
