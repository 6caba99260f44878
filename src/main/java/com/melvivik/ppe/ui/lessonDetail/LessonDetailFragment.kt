/*
 * Shows the detail screen for one lesson. It reads the lesson from the fragment arguments, fills
 * the header (title, HTML description, image, lock or download icon) and gives the lesson's
 * children to LessonDetailAdapter for the list. A download starts either from the header icon or
 * from the adapter's onDownloadEvent callback; both build a DownloadAssets from the children and
 * queue it with DownloadAssignment. Progress arrives on the Otto bus between onCreateView and
 * onDestroyView, as DownloadEventData or as a map of DownloadStatus lists, and redraws the icon
 * and progress bar. Stored scores are merged into the children when the view is created, and again
 * in onResume when the companion flags ask for a refresh.
 */
package com.melvivik.ppe.ui.lessonDetail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.ScanActivity
import com.melvivik.ppe.UnlockPracticeActivity
import com.melvivik.ppe.database.ProductRepository
import com.melvivik.ppe.database.ScoresEntity
import com.melvivik.ppe.downloadmanager.DownloadConstants
import com.melvivik.ppe.downloadmanager.DownloadManager
import com.melvivik.ppe.downloadmanager.models.DownloadAssets
import com.melvivik.ppe.downloadmanager.models.DownloadInfo
import com.melvivik.ppe.downloadmanager.models.DownloadStatus
import com.melvivik.ppe.providers.AnalyticsProvider
import com.melvivik.ppe.servercommunication.serieslist.model.Children
import com.melvivik.ppe.ui.productsDetail.ProductsListDetailFragment
import com.melvivik.ppe.utility.DividerItemDecorator
import com.melvivik.ppe.utility.DownloadAssignment
import com.melvivik.ppe.utility.DownloadEventData
import com.melvivik.ppe.utility.UiUtil
import com.squareup.otto.Subscribe

import java.util.concurrent.CountDownLatch

import kotlin.math.roundToInt

/**
 * Implements the adapter's DownloadEventListener so that a row can ask this fragment to start the
 * download of the whole lesson.
 */
class LessonDetailFragment : Fragment(), LessonDetailAdapter.DownloadEventListener {
    private lateinit var lessonDetailAdapter: LessonDetailAdapter

    /**
     * Parcelable read from the "childList" argument. Its children list is handed to the adapter,
     * and setUpChildrenScores edits those child objects in place.
     */
    private var lessonDetailDTO: LessonDetailDTO? = null
    /**
     * Created in onCreateView with the no-argument constructor, so it posts to the looper of the
     * thread that creates the view.
     */
    private lateinit var handler: Handler
    /**
     * Together with downloadedSizeOfFile, holds the sizes last drawn by the in-progress branch of
     * the map-based setDownloadStatus; every other status branch sets both back to 0.
     */
    private var actualSizeOfFile: Int = 0
    private var downloadedSizeOfFile: Int = 0
    /**
     * The key R.drawable.cloud_downloaded in this view's tags stores its state: lock_icon means
     * locked, cloud_downloaded means ready to download, service_snack means a download is running.
     * Click handling and status updates read and write this tag.
     */
    private lateinit var downloadIcon: ImageView
    /**
     * Read from the "isUnitDownloading" argument in setUpUi. While true, the header icon is hidden
     * and onDownloadEvent does nothing.
     */
    private var isDownloading: Boolean = false
    private lateinit var downloadProgress: ProgressBar
    /**
     * Fraction (downloaded / actual) last drawn on the bar. 0.0 means nothing has been drawn since
     * the last reset, and the in-progress branch only ever moves it forward.
     */
    private var downloadProgressTrack: Double = 0.0
    /**
     * Set in onAttach. Every later !! on it assumes the fragment is still attached.
     */
    private var mContext: Context? = null
    /**
     * Read from the "position" argument. After a sign-out, position 0 is shown unlocked and any
     * other position is shown locked.
     */
    private var position: Int = 0
    /**
     * Works as a once-per-interruption flag. An interruption branch sets it to true when it
     * schedules the offline snackbar, and the in-progress branch sets it back to false.
     */
    private var isNetworkConnected: Boolean = false
    private var downloadPath: String = ""
    /**
     * Taken from the DTO's oldPath. It is passed to the adapter and to the completion check.
     */
    private var oldDownloadPath: String = ""
    private var lessonID: String = ""
    private var seriesName: String = ""
    /**
     * Filled from the "trackerName" argument. It goes to the adapter and to the screen-view
     * analytics.
     */
    private var tackerName: String = ""
    private var prodId: String = ""
    private var unitName: String = ""
    private var unitId: String = ""
    private var title: String = ""


    /**
     * Shared flags read and cleared in onResume. isRefreshRequired makes the next resume reload
     * scores; isSignOut also resets the lock state of the rows and the header.
     */
    companion object {
        var isRefreshRequired: Boolean = false
        var isSignOut: Boolean = false
    }


    /**
     * The context is stored before the rest of the lifecycle runs, so setUpUi can already use it
     * from onCreateView.
     */
    override fun onAttach(context: Context) {
        mContext = context
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // context!! throws if the fragment is not attached when the view is created.
        val sharedPreferences = context!!.getSharedPreferences("access", Context.MODE_PRIVATE)
        val navController = container?.let { Navigation.findNavController(it) }
        handler = Handler()

        sharedPreferences.edit()
        val homeActivity = sharedPreferences.getString("Products", "nothing")
        sharedPreferences.getBoolean("activity", false)

        // If the "Products" preference says "productsPage" and this fragment is the current
        // destination, the screen navigates on to products. A missing preference reads as
        // "nothing", so no navigation happens. The view is still built and returned in both cases.
        if (homeActivity == "productsPage") {
            val currentDestination = (navController!!.currentDestination)
            if (currentDestination != null) {
                if (currentDestination.id == R.id.lessonDetailFragment)
                    navController.navigate(R.id.action_product_lesson_list_to_products)
            }
        }

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.lesson_detail_fragment, container, false)


        val recyclerView = view.findViewById<RecyclerView>(R.id.lessonItemView)
        val viewManager = container?.context?.let { LinearLayoutManager(it) }
        downloadProgress = view.findViewById(R.id.downloadProgress)
        // Nullable because arguments may be null. Later code unwraps it with !!.
        val isLockedItem = arguments?.getBoolean("isLockedItem", false)
        lessonDetailDTO = arguments?.getParcelable("childList")

        // getString with a default of "" returns a non-null value whenever arguments exist, so
        // these !! calls throw only when the fragment has no arguments at all.
        title = arguments?.getString("title", "")!!
        downloadPath = arguments?.getString("downloadPath", "")!!
        lessonID = arguments?.getString("contentId", "")!!
        seriesName = arguments?.getString("series_name", "")!!
        tackerName = arguments?.getString("trackerName", "")!!
        prodId = arguments?.getString("prodId", "")!!
        unitName = arguments?.getString("unitName", "")!!
        unitId = arguments?.getString("unitId", "")!!

        position = arguments?.getInt("position", 0)!!

        // Requires the "childList" parcelable; without it this line throws.
        oldDownloadPath = lessonDetailDTO!!.oldPath

        // Header setup runs first. It also assigns downloadIcon, which the bus handlers and the
        // completion check rely on.
        setUpUi(view, isLockedItem, lessonDetailDTO?.imageUrl)

        val childList = lessonDetailDTO!!.children!!

        // Scores are merged before the adapter is built, so the first bind already shows stored
        // results.
        setUpChildrenScores(childList)

        // The adapter is built with the container's context. A null container makes the let return
        // null, and the trailing !! then throws.
        lessonDetailAdapter = container?.context?.let { it?.let { ctx ->
            LessonDetailAdapter(
                lessonDetailDTO!!.children!!,
                isLockedItem!!,
                downloadPath,
                oldDownloadPath,
                ctx,
                lessonID,
                unitId,
                prodId,
                unitName,
                seriesName,
                title,
                tackerName,
                this
            )
        } }!!

        // The adapter and layout manager are set through ?. in case the layout has no
        // lessonItemView.
        recyclerView?.adapter = lessonDetailAdapter
        recyclerView?.layoutManager = viewManager

        val dividerItemDecoration: RecyclerView.ItemDecoration = DividerItemDecorator(
            container?.context?.let { ContextCompat.getDrawable(it, R.drawable.divider) }
        )
        recyclerView?.addItemDecoration(dividerItemDecoration)
        // Registration happens after lessonDetailAdapter is assigned because updateToUI and
        // setDownloadStatus call into it. It is undone in onDestroyView.
        PPEApplication.bus.register(this)
        // Runs after registration, so the fragment is already subscribed if the check reports back
        // over the bus.
        checkIfAssetsDownloaded()
        return view

    }


    override fun onResume() {
        super.onResume()

        // The scores are reloaded while isRefreshRequired is still true. That flag lets
        // setUpChildrenScores clear old results when no scores are stored, so it is only cleared
        // at the end of this block.
        if (isRefreshRequired) {
            // Sets ProductsListDetailFragment's completion flag whenever a refresh happens here.
            ProductsListDetailFragment.isLessonDownloadCompleted = true
            val childList = lessonDetailDTO!!.children!!
            setUpChildrenScores(childList)
            // Example: after a sign-out at position 0, the adapter gets updateStatus(false) and
            // the header is drawn unlocked. At position 3 both receive true, and setUpUi shows the
            // lock only if ScanActivity.isLevelsUnlocked is false.
            if (isSignOut) {
                // Skipped when the fragment currently has no view. isSignOut is still cleared
                // afterwards.
                view?.let {
                    if (position == 0)
                        lessonDetailAdapter.updateStatus(false)
                    else
                        lessonDetailAdapter.updateStatus(true)
                    if (position == 0) {
                        setUpUi(requireView(), false, lessonDetailDTO?.imageUrl)
                    } else {
                        setUpUi(requireView(), true, lessonDetailDTO?.imageUrl)
                    }
                }
                isSignOut = false
            }
            lessonDetailAdapter.notifyDataSetChanged()
            isRefreshRequired = false

        }

        // A lesson screen view is reported on every resume, whether or not a refresh happened.
        AnalyticsProvider.sendLessonScreenView(
            "Lesson",
            seriesName,
            prodId,
            tackerName,
            unitId,
            unitName,
            lessonID,
            title
        )
    }

    /**
     * Compares each child's id with each stored score's activityId and copies correct, total and
     * duration on a match. If several scores share an id, the last one in the list wins. Example:
     * child id "a1" and a score with activityId "a1", 3 correct of 5, gives the child 3/5. A child
     * with a null id matches a score with a null activityId. Children with no match keep their
     * current values.
     */
    private fun setUpChildrenScores(childList: List<Children?>) {
        val list: List<ScoresEntity?> = getAllScoresValue()
        if (list.isNotEmpty()) {
            for (j in childList.indices) {
                for (item in list) {
                    if (childList[j]?.id == item?.activityId) {
                        childList[j]?.activityId = item?.activityId
                        childList[j]?.correct = item?.correctAnswer
                        childList[j]?.total = item?.totalQuestions
                        childList[j]?.duration = item?.duration
                    }

                }
            }
        } else {
            // With no stored scores, children are wiped only during a refresh. Their lock then
            // follows ScanActivity.isLevelsUnlocked; on a normal first load the parcel values are
            // kept.
            if (isRefreshRequired) {
                for (child in childList) {
                    child?.activityId = null
                    child?.correct = null
                    child?.total = null
                    child?.duration = null
                    child?.locked = !ScanActivity.isLevelsUnlocked
                }
            }
        }
    }

    // Blocks until the repository delivers the stored scores.
    private fun getAllScoresValue(): List<ScoresEntity> {
        // Stays empty when the repository hands back null.
        var scoreList: List<ScoresEntity> = ArrayList()
        val signal = CountDownLatch(1)

        val productRepository = ProductRepository(activity)

        productRepository.getAllScoresData { t ->
            if (t != null) {
                scoreList = t
            }
            // The latch is released on both the null and non-null paths, so await always returns
            // once the callback runs.
            signal.countDown()
        }
        // Waits with no timeout, so this returns only after getAllScoresData has called back.
        signal.await()
        return scoreList
    }


    /**
     * Called from onCreateView and again in onResume after a sign-out. Each call rebinds the
     * views, the colours, the icon tag and both click listeners.
     */
    private fun setUpUi(view: View, isLockedItem: Boolean?, imageUrl: String?) {
        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        val idDescription = view.findViewById<TextView>(R.id.lessonDescription)
        val imageView = view.findViewById<ImageView>(R.id.imageView)
        // Reassigned on every call, so later status updates act on the icon of the view that was
        // bound last.
        downloadIcon = view.findViewById(R.id.downloadIcon)
        val unlockYourPracticeLayout = view.findViewById<LinearLayout>(R.id.unlockYourPracticeLayout)

        val htmlDesc = arguments?.getString("description", "")
        // getBoolean returns false for a missing key; the !! throws only when arguments is null.
        isDownloading = arguments?.getBoolean("isUnitDownloading")!!

        // Hides the icon while the whole unit is downloading. Later status events can make it
        // visible again.
        if (isDownloading) {
            downloadIcon.visibility = View.GONE
        }

        // Posted, so the action bar title is set after the current work on the handler's thread
        // finishes. Without a description the title falls back to "Products"; with one, the
        // description's HTML is rendered.
        handler.post {
            // The two-argument Html.fromHtml exists only from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                (activity as AppCompatActivity).supportActionBar?.title = if (htmlDesc.isNullOrEmpty())
                    "Products"
                else
                    Html.fromHtml(
                        htmlDesc,
                        Html.FROM_HTML_MODE_COMPACT
                    )
            } else {
                (activity as AppCompatActivity).supportActionBar?.title = if (htmlDesc.isNullOrEmpty())
                    "Products"
                else
                    Html.fromHtml(htmlDesc)
            }
        }


        titleTextView.text = title

        //check and remove data space
        if (htmlDesc.isNullOrEmpty()) {
            idDescription.visibility = View.GONE
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f, mContext?.resources?.displayMetrics
            )
            val params = titleTextView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = px.roundToInt()
        } else {
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f, mContext?.resources?.displayMetrics
            )
            val params = titleTextView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = px.roundToInt()
            idDescription.visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                idDescription.text = Html.fromHtml(
                    htmlDesc,
                    Html.FROM_HTML_MODE_COMPACT
                )
            } else idDescription.text = Html.fromHtml(htmlDesc)
        }

        // The locked look applies only when the item is locked and levels are not unlocked
        // globally. Otherwise the item is drawn as ready to download, even if the item itself is
        // locked.
        if (isLockedItem!! && !ScanActivity.isLevelsUnlocked) {
            titleTextView.setTextColor(ContextCompat.getColor(mContext!!, R.color.red_text_color))
            idDescription.setTextColor(ContextCompat.getColor(mContext!!, R.color.red_text_color))
            downloadIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    mContext!!,
                    R.drawable.lock_icon
                )

            )
            downloadIcon.contentDescription = "Lock"
            // The lock tag makes a later tap open the unlock screen instead of downloading.
            downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.lock_icon)
            Glide.with(mContext!!)
                .load(imageUrl)
                .placeholder(R.drawable.dummy)
                .error(R.drawable.dummy)
                .into(imageView)
            imageView.setColorFilter(ContextCompat.getColor(mContext!!, R.color.transparent_red))
            unlockYourPracticeLayout.visibility = View.VISIBLE
        } else {
            titleTextView.setTextColor(ContextCompat.getColor(mContext!!, R.color.blue_text_color))
            idDescription.setTextColor(ContextCompat.getColor(mContext!!, R.color.blue_text_color))
            downloadIcon.setImageDrawable(
                ContextCompat.getDrawable(
                    mContext!!,
                    R.drawable.cloud_downloaded
                )
            )
            downloadIcon.contentDescription = "Download"
            Glide.with(mContext!!)
                .load(imageUrl)
                .error(R.drawable.dummy)
                .into(imageView)
            // Marks the icon as ready to download, which the click handler and onDownloadEvent
            // check before queueing.
            downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.cloud_downloaded)
            imageView.clearColorFilter()
            unlockYourPracticeLayout.visibility = View.GONE
        }

        unlockYourPracticeLayout.setOnClickListener {
            startActivity(Intent(mContext, UnlockPracticeActivity::class.java))
        }

        // A locked tag opens the unlock screen. A ready tag starts a download if the device is
        // online, or shows an offline snackbar. Any other tag (a running download) opens a cancel
        // dialog.
        downloadIcon.setOnClickListener {
            if (downloadIcon.getTag(R.drawable.cloud_downloaded) == R.drawable.lock_icon) {
                val intent = Intent(mContext, UnlockPracticeActivity::class.java)
                startActivity(intent)
            } else {
                // Built before the tag check so the start and cancel branches use the same assets.
                // It is null when any child has no learning object, and then the start branch does
                // nothing.
                val downloadAssets = getDownloadableAsset()
                if (downloadIcon.getTag(R.drawable.cloud_downloaded) == R.drawable.cloud_downloaded) {
                    if (UiUtil.isNetworkAvailable(mContext!!)) {
                        if (downloadAssets != null) {
                            Glide.with(mContext!!)
                                .load(R.drawable.progress_download_new)
                                .circleCrop()
                                .into(downloadIcon)
                            // The icon is switched to the downloading tag before queueing, so a
                            // second tap opens the cancel dialog instead of queueing again.
                            downloadIcon.setTag(
                                R.drawable.cloud_downloaded,
                                R.drawable.service_snack
                            )
                            DownloadAssignment.getInstance().addAssignmentDownload(
                                downloadAssets,
                                0,
                                lessonID
                            )
                        }
                    } else
                        UiUtil.commonSnackBar(
                            mContext!!, view, mContext!!.getString(
                                R.string.you_are_offline
                            ), R.drawable.offline_snack
                        )
                } else {
                    // On confirm, the task for this lesson is cancelled and the directory
                    // DOWNLOAD_DIR/downloadPath is deleted.
                    UiUtil.cancelDownloadDialog(
                        getString(R.string.lesson),
                        mContext!!,
                        object :
                            UiUtil.CancelDownload {
                            override fun cancelDownload() {
                                DownloadAssignment.getInstance()
                                    .cancelTask(downloadAssets, lessonID)
                                DownloadAssignment.getInstance().deleteDirectory(
                                    DownloadConstants.DOWNLOAD_DIR
                                            + "/" + downloadPath
                                )
                            }
                        })
                }

            }
        }
    }


    /**
     * Handles "cloudEvent" updates. It acts only when the event's content id is this lesson; an
     * event for any other content just hides the progress bar.
     */
    fun setDownloadStatus(
        contentID: String,
        position: Int,
        downloadStatus: String,
        actualSize: Int,
        downloadSize: Int
    ) {
        if (contentID == lessonID) {
            when (downloadStatus) {
                "DownloadStatusCompleted" -> {
                    // On completion the validation image is shown, and one second later both the
                    // icon and the bar are hidden.
                    downloadIcon.visibility = View.VISIBLE
                    Glide.with(mContext!!)
                        .load(R.drawable.validation)
                        .into(downloadIcon)
                    Handler().postDelayed({
                        downloadIcon.visibility = View.GONE
                        downloadProgress.visibility = View.GONE
                    }, 1000)
                }
                "DownloadStatusCancelled", "DownloadStatusInterrupted", "DownloadStatusOnCloud" -> {
                    downloadIcon.visibility = View.VISIBLE
                    downloadIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            mContext!!,
                            R.drawable.cloud_downloaded
                        )
                    )
                    downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.cloud_downloaded)
                    downloadProgress.visibility = View.GONE
                }
                "DownloadStatusInProgress" -> {
                    downloadIcon.visibility = View.VISIBLE
                    Glide.with(mContext!!)
                        .load(R.drawable.progress_download_new)
                        .circleCrop()
                        .into(downloadIcon)
                    downloadProgress.visibility = View.VISIBLE

                    // Progress is drawn as raw sizes. Example: actual 200 and downloaded 50 fill a
                    // quarter of the bar.
                    downloadProgress.max = actualSize
                    downloadProgress.progress = downloadSize
                }
            }
        } else downloadProgress.visibility = View.GONE
    }


    /**
     * Same status mapping as setDownloadStatus, but with no content id check and no tag changes.
     * Completion hides the icon and bar at once instead of after a delay.
     */
    private fun checkStatus(downloadStatus: String, actualSize: Int, downloadSize: Int) {
        when (downloadStatus) {
            "DownloadStatusCompleted" -> {
                downloadIcon.visibility = View.GONE
                downloadProgress.visibility = View.GONE
            }
            "DownloadStatusCancelled", "DownloadStatusInterrupted", "DownloadStatusOnCloud" -> {
                downloadIcon.visibility = View.VISIBLE
                downloadProgress.visibility = View.GONE
            }
            "DownloadStatusInProgress" -> {
                Glide.with(mContext!!)
                    .load(R.drawable.progress_download_new)
                    .circleCrop()
                    .into(downloadIcon)
                downloadProgress.visibility = View.VISIBLE

                downloadProgress.max = actualSize
                downloadProgress.progress = downloadSize
            }
        }

    }


    /**
     * Otto delivers every posted DownloadEventData here, and the eventType string picks the
     * handler. Unknown types are ignored, and a cloudEvent without a content id is dropped.
     */
    @Subscribe
    fun updateToUI(downloadEventData: DownloadEventData) {
        if (downloadEventData.eventType == "cloudEvent") {
            if (downloadEventData.contentId != null) {
                setDownloadStatus(
                    downloadEventData.contentId,
                    downloadEventData.position,
                    downloadEventData.status,
                    downloadEventData.actualSize,
                    downloadEventData.downloadedSize
                )
            }
        } else if (downloadEventData.eventType == "downloadEvent") {
            checkStatus(
                downloadEventData.status,
                downloadEventData.actualSize,
                downloadEventData.downloadedSize
            )
        } else if (downloadEventData.eventType == "nonSupportedAssetEvent") {
            checkStatus(
                downloadEventData.status,
                downloadEventData.actualSize,
                downloadEventData.downloadedSize
            )
            // Besides the status redraw, the adapter receives the event's position list. The cast
            // throws if that list is not an ArrayList.
            lessonDetailAdapter.updatePositionList(downloadEventData.positionList as ArrayList<Int>)
        }
    }

    /**
     * The assets may be null when a child has no learning object; they are passed on as they are,
     * together with oldDownloadPath.
     */
    private fun checkIfAssetsDownloaded() {
        val downloadAssets = getDownloadableAsset()
        DownloadAssignment.getInstance().checkForDownloadCompletion(downloadAssets, oldDownloadPath)
    }

    /**
     * Builds one DownloadInfo per child: url from learningObject, the child's id, the path
     * downloadPath/childId, this lesson's id, and position 0. Example: downloadPath "u1/l2" with
     * children "c1" and "c2" gives the paths "u1/l2/c1" and "u1/l2/c2". Null or empty children
     * give a DownloadAssets with no content id or list set.
     */
    private fun getDownloadableAsset(): DownloadAssets? {
        val downloadInfoList = ArrayList<DownloadInfo?>()
        val downloadAssets = DownloadAssets()
        if (lessonDetailDTO?.children?.isNotEmpty() == true
        ) {
            for (i in 0 until lessonDetailDTO?.children?.size!!) {
                val downloadInfo = DownloadInfo()
                // A single child with a null or empty learning object makes the whole lesson
                // non-downloadable (null). A null child or a null value throws here.
                if (lessonDetailDTO?.children?.get(i)!!.value!!.learningObject != null && !lessonDetailDTO?.children!![i]!!.value?.learningObject!!.isEmpty()) {
                    downloadInfo.url = lessonDetailDTO?.children?.get(i)?.value?.learningObject
                } else {
                    return null
                }
                downloadInfo.id = lessonDetailDTO?.children?.get(i)?.id

                downloadInfo.path = downloadPath + "/" + lessonDetailDTO?.children?.get(i)?.id
                downloadInfo.contentId = lessonID
                downloadInfo.position = 0
                downloadInfoList.add(downloadInfo)
            }
            downloadAssets.contentId = lessonID
            downloadAssets.downloadInfoList = downloadInfoList

        }
        return downloadAssets
    }

    /**
     * Matches the registration in onCreateView, so bus events stop reaching this fragment once its
     * view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        PPEApplication.bus.unregister(this)
    }

    /**
     * Adapter-triggered start. It mirrors the icon click's start branch but has no network check,
     * and it does nothing while the unit is downloading or unless the icon is in its ready state.
     */
    override fun onDownloadEvent() {
        if (!isDownloading) {
            if (downloadIcon.getTag(R.drawable.cloud_downloaded) == R.drawable.cloud_downloaded) {
                val downloadAssets = getDownloadableAsset()
                if (downloadAssets != null) {
                    Glide.with(mContext!!)
                        .load(R.drawable.progress_download_new)
                        .circleCrop()
                        .into(downloadIcon)
                    downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.service_snack)
                    DownloadAssignment.getInstance().addAssignmentDownload(
                        downloadAssets,
                        0,
                        lessonID
                    )
                }
            }
        }
    }

    /**
     * Otto matches events by runtime class, and generic types are erased at runtime, so any posted
     * HashMap reaches this method.
     */
    @Subscribe
    fun updateDownloadStatus(data: HashMap<String?, List<DownloadStatus>>) {
        setDownloadStatus(data)
    }

    /**
     * Reads the status list posted for this lesson, sums actual and downloaded sizes over all its
     * files, and then picks one state. The order is fixed: network interrupted, download
     * interrupted, started, cancelled, out of memory, in progress, completed. The first state
     * found in any file wins. Example: one file completed and one in progress is drawn as in
     * progress. With no entry for this lesson, only the bar is hidden.
     */
    fun setDownloadStatus(mapData: HashMap<String?, List<DownloadStatus>>) {
        if (mapData.containsKey(lessonID)) {
            val list = mapData[lessonID]
            val downloadStatus = ArrayList<DownloadStatus>()
            downloadStatus.addAll(list!!)

            val sizeOfList = downloadStatus.size
            val arrayStatus = getStatus(downloadStatus)
            var actualSize: Long = 0
            var downloadedSize: Long = 0
            // Sizes are summed as Long across files. Example: files of 300 and 700 bytes with 150
            // and 100 downloaded give 1000 actual and 250 downloaded.
            for (i in 0 until sizeOfList) {
                if (downloadStatus[i] != null) {
                    actualSize += downloadStatus[i].actualFileSize
                    downloadedSize += downloadStatus[i].downloadedSize
                }
            }
            // Resets the icon to ready and clears the tracked progress, so a tap restarts the
            // download.
            if (arrayStatus.contains(DownloadConstants.NETWORK_INTERRUPTED)) {
                downloadIcon.visibility = View.VISIBLE
                downloadProgressTrack = 0.0
                downloadedSizeOfFile = 0
                actualSizeOfFile = 0
                downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.cloud_downloaded)
                downloadProgress.visibility = View.GONE
                // Only the first interruption after progress schedules a snackbar. The flag stays
                // set until the in-progress branch clears it.
                if (!isNetworkConnected) {
                    isNetworkConnected = true
                    // The offline check runs 500 ms later so it reads the connection state after
                    // the status change, and a snackbar appears only if the device is still
                    // offline then and the screen still has its view.
                    Handler().postDelayed({
                        if (view != null && !UiUtil.isNetworkAvailable(mContext!!)) {
                            UiUtil.commonSnackBar(
                                mContext!!,
                                view!!,
                                mContext!!.getString(R.string.you_are_offline),
                                R.drawable.offline_snack
                            )
                        }
                    }, 500)
                }
            } else if (arrayStatus.contains(DownloadConstants.DOWNLOAD_INTERRUPTED)) {
                downloadIcon.visibility = View.VISIBLE
                downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.cloud_downloaded)
                downloadProgressTrack = 0.0
                downloadedSizeOfFile = 0
                actualSizeOfFile = 0
                downloadProgress.visibility = View.GONE
                if (!isNetworkConnected) {
                    isNetworkConnected = true
                    // Same delayed offline check as in the network-interrupted branch.
                    Handler().postDelayed({
                        if (view != null && !UiUtil.isNetworkAvailable(mContext!!)) {
                            UiUtil.commonSnackBar(
                                mContext!!,
                                view!!,
                                mContext!!.getString(R.string.you_are_offline),
                                R.drawable.offline_snack
                            )
                        }
                    }, 500)
                }
            } else if (arrayStatus.contains(DownloadConstants.DOWNLOAD_STARTED)) {
                downloadIcon.visibility = View.VISIBLE
                downloadProgressTrack = 0.0
                downloadedSizeOfFile = 0
                actualSizeOfFile = 0
                downloadIcon.visibility = View.VISIBLE
                // Skips reloading the animated image when the icon already has the downloading
                // tag, so the animation is not restarted on every event.
                if (downloadIcon.getTag(R.drawable.cloud_downloaded) != R.drawable.service_snack) {
                    Glide.with(mContext!!)
                        .load(R.drawable.progress_download_new)
                        .optionalCircleCrop()
                        .into(downloadIcon)
                }
                downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.service_snack)
                downloadProgress.visibility = View.GONE
            } else if (arrayStatus.contains(DownloadConstants.DOWNLOAD_CANCELED)) {
                downloadIcon.visibility = View.VISIBLE
                downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.cloud_downloaded)
                downloadProgress.visibility = View.GONE
                downloadProgressTrack = 0.0
                downloadedSizeOfFile = 0
                actualSizeOfFile = 0
                // Removes this lesson from the posted map itself, so later reads of the same map
                // no longer see the cancellation.
                mapData.remove(lessonID)
            } else if (arrayStatus.contains(DownloadConstants.MEMORY_INTERRUPTED)) {
                downloadIcon.visibility = View.VISIBLE
                downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.cloud_downloaded)
                downloadProgress.visibility = View.GONE
                downloadProgressTrack = 0.0
                downloadedSizeOfFile = 0
                actualSizeOfFile = 0
                // Like the other stop states, an out-of-memory stop leaves the icon ready for a
                // retry, and it also shows a long toast.
                Toast.makeText(mContext, "Insufficient Memory", Toast.LENGTH_LONG).show()
            } else if (arrayStatus.contains(DownloadConstants.DOWNLOAD_INPROGRESS)) {
                // Clears the interruption flag, so the next interruption can show its offline
                // snackbar again.
                isNetworkConnected = false
                downloadIcon.visibility = View.VISIBLE
                downloadProgress.visibility = View.VISIBLE
                if (downloadIcon.getTag(R.drawable.cloud_downloaded) != R.drawable.service_snack) {
                    Glide.with(mContext!!)
                        .load(R.drawable.progress_download_new)
                        .circleCrop()
                        .into(downloadIcon)
                }
                downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.service_snack)
                // First update after a reset: the bar is set directly, and the fraction is
                // recorded only when both sizes are non-zero. Example: 250 of 1000 gives a track
                // of 0.25 and draws 250/1000.
                if (downloadProgressTrack == 0.0) {
                    if (actualSize.toInt() != 0 && downloadedSize.toInt() != 0) {
                        downloadProgressTrack = downloadedSize
                            .toDouble() / actualSize
                    }
                    downloadProgress.max = actualSize.toInt()
                    downloadProgress.progress = downloadedSize.toInt()
                }
                // Later updates redraw only if the fraction grows. After 0.25, a report of 0.2 is
                // ignored and 0.5 is drawn. On the first update, this block sees an equal fraction
                // and changes nothing.
                if (actualSize.toInt() != 0 && downloadedSize.toInt() != 0) {
                    val downLoadProgressTrackTmp = downloadedSize
                        .toDouble() / actualSize
                    if (downLoadProgressTrackTmp > downloadProgressTrack) {
                        downloadProgress.max = actualSize.toInt()
                        downloadProgress.progress = downloadedSize.toInt()
                        downloadedSizeOfFile = downloadedSize.toInt()
                        actualSizeOfFile = actualSize.toInt()
                        downloadProgressTrack = downLoadProgressTrackTmp
                    }
                }
            } else if (arrayStatus.contains(DownloadConstants.DOWNLOAD_COMPLETED)) {
                // Completion shows the validation image, which animateDownloadComplete hides after
                // one second. The lesson is removed from the posted map and from
                // rawSegregateUpdater, and after one second the adapter is asked to open the
                // lesson's activity.
                ProductsListDetailFragment.isLessonDownloadCompleted = true
                downloadProgressTrack = 0.0
                downloadedSizeOfFile = 0
                actualSizeOfFile = 0
                Glide.with(mContext!!)
                    .load(R.drawable.validation)
                    .optionalCircleCrop()
                    .into(downloadIcon)
                downloadProgress.visibility = View.GONE
                animateDownloadComplete(downloadIcon)
                mapData.remove(lessonID)
                DownloadManager.INSTANCE.downloadHelper.rawSegregateUpdater.remove(lessonID)
                handler.postDelayed({
                    lessonDetailAdapter.moveToRespectiveActivity()
                }, 1000)
            }
        } else downloadProgress.visibility = View.GONE
    }

    /**
     * Returns the status codes in list order and skips null entries. The size loop above uses the
     * same null check.
     */
    private fun getStatus(statuses: List<DownloadStatus>): ArrayList<Int> {
        val downloadStatusList = ArrayList<Int>()
        for (i in statuses.indices) {
            if (statuses[i] != null) downloadStatusList.add(statuses[i].downloadStatus)
        }
        return downloadStatusList
    }

    /**
     * After one second the icon is hidden and the completion check runs again with freshly built
     * assets.
     */
    private fun animateDownloadComplete(downloadIcon: ImageView) {
        Handler().postDelayed({
            downloadIcon.visibility = View.GONE
            checkIfAssetsDownloaded()
        }, 1000)
    }

}
