/*
 * Binds a two-level list of units in a RecyclerView. Rows whose itemType is PRODUCT_ITEM show a
 * title, an HTML description, a cover image, a lock or download icon and a nested RecyclerView of
 * sub-items; rows with any other type show the unlock layout. Tapping a row expands it, collapses
 * the rest and reports the position to the callback. Tapping the download icon builds one
 * DownloadInfo per grandchild and hands the batch to DownloadAssignment. The icon's tag, stored
 * under the key R.drawable.cloud_downloaded, records its state and chooses what the next tap does.
 * Status maps passed to setAdapterValues are kept in data and applied to each row on every bind by
 * setDownloadStatus.
 */
package com.melvivik.ppe.ui.productsDetail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melvivik.ppe.R
import com.melvivik.ppe.UnlockPracticeActivity
import com.melvivik.ppe.downloadmanager.DownloadConstants
import com.melvivik.ppe.downloadmanager.DownloadManager
import com.melvivik.ppe.downloadmanager.models.DownloadAssets
import com.melvivik.ppe.downloadmanager.models.DownloadInfo
import com.melvivik.ppe.downloadmanager.models.DownloadStatus
import com.melvivik.ppe.servercommunication.serieslist.model.Children
import com.melvivik.ppe.utility.DividerItemDecorator
import com.melvivik.ppe.utility.DownloadAssignment
import com.melvivik.ppe.utility.UiUtil

import kotlin.math.roundToInt

class ProductItemAdapter(
    private var itemList: List<Children>,
    private val mContext: Context,
    private val view: View,
    private var path: String,
    private val oldPath: String,
    private val seriesName: String,
    private val tackerName: String,
    private val prodId: String,
    private val unitId: String,
    private val unitName: String,
    smoothScrollCallback: OnPositionClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One pool shared by every nested sub-item RecyclerView, so sub-item row views can be reused
     * across parent rows.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    private var isPathAdded = false
    /**
     * Last values passed to setAdapterValues(contentId, ...) or checkIfUnitIsDownloaded; binding
     * takes its status from data instead.
     */
    private var downloadStatus = ""
    private var mContentId = ""
    private var mActualSize: Int = 0
    private var mDownloadedSize: Int = 0
    private var isDownloadInProgress = false
    /**
     * Offline snackbar guard: it is set true when an interrupted status first shows the snackbar
     * and reset to false by an in-progress status, so one run of interruptions shows a single
     * snackbar.
     */
    private var isNetworkConnected = false
    private val onPositionClickListener = smoothScrollCallback
    private var mPosition: Int = 0
    /**
     * Maps a unit id to the statuses of its files. It is replaced by setAdapterValues(map), read
     * on every bind, and entries are removed once a download finishes, is cancelled or is
     * interrupted.
     */
    private var data: HashMap<String, List<DownloadStatus>> = hashMapOf()
    private var eventType = ""
    /**
     * Set during a download tap when any grandchild has a null or empty learningObject URL; such a
     * tap starts no download.
     */
    private var isUrlNotPresent=false
    /**
     * Reassigned to path/unitId on every download-icon tap and read again when the cancel callback
     * runs, so it holds the folder of the last tapped row.
     */
    var folderPath = ""

    /**
     * View types come from Children.itemType: 0 inflates the product layout, and every other value
     * inflates the unlock layout.
     */
    companion object {
        const val PRODUCT_ITEM = 0
        const val SCAN_ITEM = 1
    }

    /**
     * Chooses the layout from the view type returned by getItemViewType.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == PRODUCT_ITEM) {
            val v =
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_product_item, viewGroup, false)
            holder = ItemViewHolder(v)
        } else {
            val v =
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_unlock_practice, viewGroup, false)
            holder = ScanViewHolder(v)
        }

        return holder
    }

    /**
     * Product rows are rebuilt in full on every bind: text, margins, colours, icon state, the
     * nested adapter and click listeners. The stored download status is applied last, so it
     * overrides the base icon chosen earlier in this method.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ProductItemAdapter.ItemViewHolder) {
            val infoItem: Children = itemList[position]
            // A missing description becomes an empty string, which hides the description view
            // below.
            val wysiwyg: String = infoItem.description?.en_EN ?: ""

            viewHolder.tvItemTitle.text = infoItem.name?.en_EN

            // Without a description the title gets a 16dp top margin; with one it gets 8dp.
            // applyDimension multiplies by display density, so on a density-2.0 screen these
            // become 32px and 16px.
            if (wysiwyg.isEmpty()) {
                viewHolder.itemDescription.visibility = View.GONE
                val height = 16f
                val toPix: Float = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    height,
                    mContext.resources.displayMetrics
                )
                val params = viewHolder.tvItemTitle.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = toPix.roundToInt()
            } else {
                val height = 8f
                val toPix: Float = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    height,
                    mContext.resources.displayMetrics
                )
                val params = viewHolder.tvItemTitle.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = toPix.roundToInt()
                viewHolder.itemDescription.visibility = View.VISIBLE
                // FROM_HTML_MODE_COMPACT exists only from API 24; older devices use the
                // single-argument fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.itemDescription.text =
                        Html.fromHtml(wysiwyg, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    viewHolder.itemDescription.text = Html.fromHtml(wysiwyg)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.itemDescription.text =
                    Html.fromHtml(wysiwyg, Html.FROM_HTML_MODE_COMPACT)
            } else {
                viewHolder.itemDescription.text = Html.fromHtml(wysiwyg)
            }
            // Locked rows show the lock icon and red tints. The tag value lock_icon sends a later
            // icon tap to the unlock screen.
            if (infoItem.locked) {
                viewHolder.downloadIcon.visibility = View.VISIBLE
                viewHolder.downloadIcon.setImageResource(R.drawable.lock_icon)
                viewHolder.downloadIcon.contentDescription = "Lock"
                // setTag(int, Object) takes a resource id as its key; the same key is read back by
                // the click handler and by setDownloadStatus.
                viewHolder.downloadIcon.setTag(R.drawable.cloud_downloaded, R.drawable.lock_icon)
                viewHolder.arrowImage.setImageResource(R.drawable.locked_arrow_close)
                Glide.with(mContext).load(infoItem.value?.cover?.student)
                    .placeholder(R.drawable.dummy)
                    .error(R.drawable.dummy)
                    .into(viewHolder.imageView)
                viewHolder.imageView.setColorFilter(
                    ContextCompat.getColor(
                        mContext,
                        R.color.transparent_red
                    )
                )
                viewHolder.tvItemTitle.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.red_text_color
                    )
                )
                viewHolder.itemDescription.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.red_text_color
                    )
                )
            } else {
                viewHolder.downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                viewHolder.downloadIcon.setTag(
                    R.drawable.cloud_downloaded,
                    R.drawable.cloud_downloaded
                )
                // An already downloaded unit hides both the icon and the progress bar. Otherwise
                // the cloud icon shows, tagged as ready to download.
                if (infoItem.isDownloaded) {
                    viewHolder.downloadIcon.visibility = View.GONE
                    viewHolder.downloadProgress.visibility = View.GONE
                } else {
                    viewHolder.downloadIcon.visibility = View.VISIBLE
                    viewHolder.downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                    viewHolder.downloadIcon.setTag(
                        R.drawable.cloud_downloaded,
                        R.drawable.cloud_downloaded
                    )
                    viewHolder.downloadProgress.visibility = View.GONE
                }
                viewHolder.arrowImage.setImageResource(R.drawable.close_arrow)
                Glide.with(mContext).load(infoItem.value?.cover?.student)
                    .placeholder(R.drawable.dummy)
                    .error(R.drawable.dummy)
                    .into(viewHolder.imageView)
                // Clearing is needed because a recycled view may still carry the red filter from a
                // locked row.
                viewHolder.imageView.clearColorFilter()
                viewHolder.tvItemTitle.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.blue_text_color
                    )
                )
                viewHolder.itemDescription.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.blue_text_color
                    )
                )
            }

            // Only an expanded row shows its sub-items and the open arrow. A collapsed row keeps
            // the closed arrow chosen above.
            if (infoItem.isExpanded) {
                viewHolder.rvSubItem.visibility = View.VISIBLE
                if (infoItem.locked) {
                    viewHolder.arrowImage.setImageResource(R.drawable.locked_arrow)
                } else {
                    viewHolder.arrowImage.setImageResource(R.drawable.arrow)
                }
            } else {
                viewHolder.rvSubItem.visibility = View.GONE
            }

            val subItemLayoutManager = LinearLayoutManager(
                viewHolder.rvSubItem.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            // children!! throws if the unit has no child list; the prefetch count equals the
            // number of children.
            subItemLayoutManager.initialPrefetchItemCount = infoItem.children!!.size

            // Create sub item Adapter.
            val populateSubItem = infoItem.name?.en_EN?.let {
                ProductSubItemAdapter(
                    infoItem.children,
                    it,
                    view,
                    mContext,
                    infoItem.locked,
                    "${path}/${infoItem.id}",
                    oldPath, infoItem.isDownloading, seriesName, tackerName, prodId, unitId, unitName, position
                )
            }

            viewHolder.rvSubItem.layoutManager = subItemLayoutManager
            viewHolder.rvSubItem.adapter = populateSubItem
            viewHolder.rvSubItem.setRecycledViewPool(viewPool)
            val dividerItemDecoration: RecyclerView.ItemDecoration = DividerItemDecorator(
                ContextCompat.getDrawable(
                    mContext,
                    R.drawable.divider
                )
            )
            viewHolder.rvSubItem.addItemDecoration(dividerItemDecoration)
            // adapterPosition is read at click time rather than using the bound position, so the
            // toggle still hits the right row after the list shifts.
            viewHolder.itemView.setOnClickListener {
                expandAllButOne(viewHolder.adapterPosition)
            }

            // Each tap rebuilds the full download list from the current children before the icon
            // tag decides what to do with it.
            viewHolder.downloadIcon.setOnClickListener {
                val downloadAssets = DownloadAssets()
                val downloadInfoList = ArrayList<DownloadInfo>()
                isUrlNotPresent = false
                folderPath = "${path}/${infoItem.id}"
                // One DownloadInfo per grandchild, with path folderPath/childId/grandchildId and
                // contentId set to the unit id. For example, path "a", unit "u1", child "c1" and
                // grandchild "g1" give "a/u1/c1/g1". A child with no grandchildren adds nothing,
                // and value!! throws if a grandchild has no value.
                for (i in 0..infoItem.children!!.size - 1) {
                    var childPath = "${folderPath}/${infoItem.children!![i].id}"
                    for (j in 0..infoItem.children!![i].children!!.size - 1) {
                        val download = DownloadInfo()
                        download.url = infoItem.children!![i].children!![j].value!!.learningObject
                        if (infoItem.children!![i].children!![j].value!!.learningObject.isNullOrEmpty()) {
                            isUrlNotPresent = true
                        }
                        download.id = infoItem.children!![i].children!![j].id
                        val childChildPath = "${childPath}/${infoItem.children!![i].children!![j].id}"
                        download.contentId = infoItem.id
                        download.path = childChildPath
                        download.position = viewHolder.adapterPosition
                        downloadInfoList.add(download)
                        childPath = "${folderPath}/${infoItem.children!![i].id}"
                    }
                }
                downloadAssets.downloadInfoList = downloadInfoList
                // The icon tag picks the action: cloud starts a download, lock opens the unlock
                // screen, and any other tag (the downloading marker) offers to cancel.
                when (viewHolder.downloadIcon.getTag(R.drawable.cloud_downloaded)) {
                    R.drawable.cloud_downloaded -> {
                        if (UiUtil.isNetworkAvailable(mContext)) {
                            // If any URL is missing, the tap does nothing and shows no message.
                            if (!isUrlNotPresent) {
                                viewHolder.downloadIcon.visibility = View.VISIBLE
                                Glide.with(mContext).load(R.drawable.progress_download_new)
                                    .optionalCircleCrop()
                                    .into(viewHolder.downloadIcon)
                                // Retagging to service_snack makes the next tap offer cancellation
                                // and stops setDownloadStatus from reloading the spinner.
                                viewHolder.downloadIcon.setTag(
                                    R.drawable.cloud_downloaded,
                                    R.drawable.service_snack
                                )
                                infoItem.isDownloading = true
                                DownloadAssignment.getInstance().addAssignmentDownload(
                                    downloadAssets,
                                    viewHolder.adapterPosition,
                                    infoItem.id
                                )
                            }
                        } else {
                            UiUtil.commonSnackBar(
                                mContext,
                                viewHolder.itemView,
                                mContext.getString(R.string.you_are_offline),
                                R.drawable.offline_snack
                            )
                        }
                    }

                    R.drawable.lock_icon -> {
                        mContext.startActivity(Intent(mContext, UnlockPracticeActivity::class.java))
                    }

                    else -> {
                        // Confirming the dialog cancels the queued batch for this unit, deletes
                        // its folder under DOWNLOAD_DIR and hides the progress bar.
                        UiUtil.cancelDownloadDialog(
                            mContext.getString(R.string.unit),
                            mContext,
                            object : UiUtil.CancelDownload {
                                override fun cancelDownload() {
                                    DownloadAssignment.getInstance()
                                        .cancelTask(downloadAssets, infoItem.id)
                                    DownloadAssignment.getInstance()
                                        .deleteDirectory(DownloadConstants.DOWNLOAD_DIR + "/$folderPath")
                                    infoItem.isDownloading = false
                                    viewHolder.downloadProgress.visibility = View.GONE
                                }
                            })
                    }
                }
            }
            // Runs after the icon and listeners are set, so any status held in data overrides the
            // icon state chosen above.
            setDownloadStatus((viewHolder as ItemViewHolder), data, infoItem)
        } else if (viewHolder is ProductItemAdapter.ScanViewHolder) {
            // The unlock row opens the unlock screen on any tap.
            viewHolder.itemView.setOnClickListener {
                mContext.startActivity(Intent(mContext, UnlockPracticeActivity::class.java))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // itemType!! throws if a child has no type; this value drives the layout choice in
        // onCreateViewHolder.
        return itemList[position].itemType!!
    }

    /**
     * Toggles the tapped row and collapses every other row. For example, with row 1 open, tapping
     * row 1 closes all rows, and tapping row 2 leaves only row 2 open. NO_POSITION (-1) matches no
     * index, so every row closes. The callback fires after the full rebind.
     */
    private fun expandAllButOne(position: Int) {
        for (index in itemList.indices) {
            itemList[index].isExpanded = index == position && !itemList[index].isExpanded
        }
        notifyDataSetChanged()

        onPositionClickListener.onClick(position)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val tvItemTitle: TextView = itemView.findViewById(R.id.titleTextView)
        internal val rvSubItem: RecyclerView = itemView.findViewById(R.id.subItemView)
        internal val downloadIcon: ImageView = itemView.findViewById(R.id.downloadIcon)
        internal val arrowImage: ImageView = itemView.findViewById(R.id.arrowImage)
        internal val imageView: ImageView = itemView.findViewById(R.id.imageView)
        internal val itemDescription: TextView = itemView.findViewById(R.id.itemDescription)
        internal val downloadProgress: ProgressBar = itemView.findViewById(R.id.downloadProgress)
    }

    inner class ScanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnPositionClickListener {
        fun onClick(position: Int)
    }

    /**
     * Stores single-row values and rebinds only that position. A null status throws at status!!.
     */
    fun setAdapterValues(
        contentId: String,
        position: Int,
        actualSize: Int,
        downloadedSize: Int,
        status: String?
    ) {
        mContentId = contentId
        mActualSize = actualSize
        mDownloadedSize = downloadedSize
        downloadStatus = status!!
        mPosition = position
        notifyItemChanged(position)
    }

    fun setAdapterValues(data: Map<String, List<DownloadStatus>>) {
        // The cast throws if the map is not a HashMap. Because it does not copy, entries removed
        // in setDownloadStatus are removed from the caller's map too.
        this.data = data as HashMap<String, List<DownloadStatus>>
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole list and rebinds every row.
     */
    fun updateAdapter(items: List<Children>) {
        itemList = items
        notifyDataSetChanged()
    }

    /**
     * Same as the single-row setAdapterValues but leaves mContentId and mPosition unchanged; a
     * null status throws.
     */
    fun checkIfUnitIsDownloaded(
        position: Int,
        actualSize: Int,
        downloadedSize: Int,
        status: String?
    ) {
        mActualSize = actualSize
        mDownloadedSize = downloadedSize
        downloadStatus = status!!
        notifyItemChanged(position)
    }

    /**
     * With no entry for the unit, only the progress bar is hidden. Otherwise file sizes are summed
     * across all the unit's files and the first matching status code wins, in the order of the
     * branches below. For example, a unit with one file completed and one in progress shows as in
     * progress, because that branch is checked first.
     */
    fun setDownloadStatus(
        holder: ProductItemAdapter.ItemViewHolder,
        downloadStatus: HashMap<String, List<DownloadStatus>>, item: Children
    ) {
        if (downloadStatus.containsKey(key = item.id)) {
            val itemStatuses = downloadStatus[item.id]!!
            val status= ArrayList<DownloadStatus>()
            status.addAll(itemStatuses)
            var actualSize = 0L
            var downloadedSize = 0L
            val actualList = getStatus(status)
            // Totals run over every file of the unit. For example, files at 400/1000 and 100/500
            // give downloadedSize 500 and actualSize 1500.
            for (i in 0..status.size - 1) {
                status[i]?.let {
                    actualSize += status[i].actualFileSize
                    downloadedSize += status[i].downloadedSize
                }
            }

            // Status codes reported by the download manager, checked in priority order.
            when {
                // The icon resets to lock or cloud, and progress fields are zeroed for unlocked
                // rows. The entry stays in the map, so every rebind repeats this branch until the
                // map is replaced.
                actualList.contains(DownloadConstants.NETWORK_INTERRUPTED) -> {
                    holder.downloadIcon.visibility = View.VISIBLE
                    item.isDownloading = false
                    if (item.locked) {
                        holder.downloadIcon.setImageResource(R.drawable.lock_icon)
                        holder.downloadIcon.contentDescription = "Lock"
                        holder.downloadIcon.setTag(
                            R.drawable.cloud_downloaded,
                            R.drawable.lock_icon
                        )
                    } else {
                        holder.downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                        holder.downloadIcon.contentDescription = "Download"
                        holder.downloadIcon.setTag(
                            R.drawable.cloud_downloaded,
                            R.drawable.cloud_downloaded
                        )
                        item.downloadProgressTrack = 0.0
                        item.downloadedSizeOfFile = 0
                        item.actualSizeOfFile = 0
                    }
                    holder.downloadProgress.visibility = View.GONE
                    if (!isNetworkConnected) {
                        isNetworkConnected = true
                        // The handler is delayed 500ms and attached to the constructor's view, not
                        // to the row.
                        Handler().postDelayed(
                            {
                                UiUtil.commonSnackBar(
                                    mContext,
                                    view,
                                    mContext.getString(R.string.you_are_offline),
                                    R.drawable.offline_snack
                                )
                            }, 500
                        )
                    }
                }

                // Like the network case, but the entry is removed so later binds fall to the
                // no-status path. The snackbar appears only if the network is still unavailable
                // after the delay.
                actualList.contains(DownloadConstants.DOWNLOAD_INTERRUPTED) -> {
                    holder.downloadIcon.visibility = View.VISIBLE
                    item.isDownloading = false
                    item.downloadProgressTrack = 0.0
                    item.downloadedSizeOfFile = 0
                    item.actualSizeOfFile = 0
                    if (item.locked) {
                        holder.downloadIcon.setImageResource(R.drawable.lock_icon)
                        holder.downloadIcon.contentDescription = "Lock"
                        holder.downloadIcon.setTag(
                            R.drawable.cloud_downloaded,
                            R.drawable.lock_icon
                        )
                    } else {
                        holder.downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                        holder.downloadIcon.contentDescription = "Download"
                        holder.downloadIcon.setTag(
                            R.drawable.cloud_downloaded,
                            R.drawable.cloud_downloaded
                        )
                    }
                    holder.downloadProgress.visibility = View.GONE
                    if (!isNetworkConnected) {
                        isNetworkConnected = true
                        Handler().postDelayed(
                            {
                                // Rechecked at run time because connectivity may return within the
                                // 500ms delay.
                                if(!UiUtil.isNetworkAvailable(mContext))
                                {UiUtil.commonSnackBar(
                                    mContext,
                                    view,
                                    mContext.getString(R.string.you_are_offline),
                                    R.drawable.offline_snack
                                )}

                            }, 500
                        )
                    }
                    downloadStatus.remove(item.id)

                }

                // The spinner is loaded only when the tag is not already service_snack, so
                // repeated binds do not restart the animation. isDownloading is left as it was.
                actualList.contains(DownloadConstants.DOWNLOAD_STARTED) -> {
                    holder.downloadIcon.visibility = View.VISIBLE
                    item.downloadProgressTrack = 0.0
                    item.downloadedSizeOfFile = 0
                    item.actualSizeOfFile = 0
                    if (item.locked) {
                        holder.downloadIcon.setImageResource(R.drawable.lock_icon)
                        holder.downloadIcon.contentDescription = "Lock "
                        holder.downloadIcon.setTag(
                            R.drawable.cloud_downloaded,
                            R.drawable.lock_icon
                        )
                    } else {
                        holder.downloadIcon.visibility = View.VISIBLE
                        holder.downloadIcon.contentDescription = "Download"
                        if (holder.downloadIcon.getTag(R.drawable.cloud_downloaded) != R.drawable.service_snack)
                        {
                            Glide.with(mContext).load(R.drawable.progress_download_new)
                                .optionalCircleCrop()
                                .into(holder.downloadIcon)
                        }
                        holder.downloadIcon.setTag(
                            R.drawable.cloud_downloaded,
                            R.drawable.service_snack
                        )
                    }
                    holder.downloadProgress.visibility = View.GONE
                }
                // Cancellation resets the row to the downloadable cloud state and drops the unit's
                // entry.
                actualList.contains(DownloadConstants.DOWNLOAD_CANCELED) -> {
                    item.isDownloading = false
                    item.downloadProgressTrack = 0.0
                    item.downloadedSizeOfFile = 0
                    item.actualSizeOfFile = 0
                    holder.downloadIcon.visibility = View.VISIBLE
                    holder.downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                    holder.downloadIcon.setTag(
                        R.drawable.cloud_downloaded,
                        R.drawable.cloud_downloaded
                    )
                    holder.downloadProgress.visibility = View.GONE
                    downloadStatus.remove(item.id)
                }
                // The entry is not removed here, so the toast shows again on each rebind while the
                // status remains. Duration 1 is Toast.LENGTH_LONG.
                actualList.contains(DownloadConstants.MEMORY_INTERRUPTED) -> {
                    holder.downloadIcon.visibility = View.VISIBLE
                    item.downloadProgressTrack = 0.0
                    item.downloadedSizeOfFile = 0
                    item.actualSizeOfFile = 0
                    item.isDownloading = false
                    holder.downloadIcon.setImageResource(R.drawable.cloud_downloaded)
                    holder.downloadIcon.setTag(
                        R.drawable.cloud_downloaded,
                        R.drawable.cloud_downloaded
                    )
                    holder.downloadProgress.visibility = View.GONE
                    Toast.makeText(mContext, "Insufficient Memory", 1).show()

                }

                // Clearing the guard lets the next interruption show the offline snackbar again.
                actualList.contains(DownloadConstants.DOWNLOAD_INPROGRESS) -> {
                    isNetworkConnected = false
                    item.isDownloading = true
                    holder.downloadIcon.visibility = View.VISIBLE
                    holder.downloadProgress.visibility = View.VISIBLE
                    if (holder.downloadIcon.getTag(R.drawable.cloud_downloaded) != R.drawable.service_snack)
                    {
                        Glide.with(mContext).load(R.drawable.progress_download_new)
                            .optionalCircleCrop().into(holder.downloadIcon)
                    }
                    holder.downloadIcon.setTag(
                        R.drawable.cloud_downloaded,
                        R.drawable.service_snack
                    )
                    // On the first progress update the bar is set to the raw totals. The tracked
                    // ratio is stored only when both totals are non-zero.
                    if (item.downloadProgressTrack == 0.0) {
                        if (actualSize.toInt() != 0 && downloadedSize.toInt() != 0)
                        {
                            item.downloadProgressTrack =
                                downloadedSize.toDouble() / actualSize
                        }
                        holder.downloadProgress.max = actualSize.toInt()
                        holder.downloadProgress.progress = downloadedSize.toInt()

                    }
                    // The bar only moves forward. With a tracked ratio of 0.4, new totals of
                    // 300/1000 (0.3) leave it unchanged, while 500/1000 updates it. Long.toInt
                    // keeps the low 32 bits, so totals beyond Int range wrap.
                    if ((actualSize.toInt() != 0 && downloadedSize.toInt() != 0))
                    {
                        val percentageDownload=downloadedSize.toDouble() / actualSize
                        if (percentageDownload > item.downloadProgressTrack )
                        {holder.downloadProgress.max = actualSize.toInt()
                            holder.downloadProgress.progress = downloadedSize.toInt()
                            item.downloadedSizeOfFile = downloadedSize.toInt()
                            item.actualSizeOfFile = actualSize.toInt()
                            item.downloadProgressTrack = percentageDownload
                        }

                    }

                }
                // Completion resets the progress fields and drops the unit from both this map and
                // the download helper's rawSegregateUpdater. isDownloaded makes later binds hide
                // the icon through the downloaded branch.
                actualList.contains(DownloadConstants.DOWNLOAD_COMPLETED) -> {
                    item.isDownloading = false
                    item.downloadProgressTrack = 0.0
                    item.downloadedSizeOfFile = 0
                    item.actualSizeOfFile = 0
                    if (item.locked) {
                        holder.downloadIcon.setImageResource(R.drawable.lock_icon)
                        holder.downloadIcon.contentDescription = "Lock "
                        holder.downloadIcon.setTag(
                            R.drawable.cloud_downloaded,
                            R.drawable.lock_icon
                        )
                    } else {
                        // Unlocked rows show the validation image, which animateDownloadComplete
                        // hides one second later.
                        Glide.with(mContext).load(R.drawable.validation)
                            .optionalCircleCrop()
                            .into(holder.downloadIcon)
                        holder.downloadProgress.visibility = View.GONE
                        animateDownloadComplete(holder.downloadIcon)
                    }
                    downloadStatus.remove(item.id)
                    DownloadManager.INSTANCE.downloadHelper.rawSegregateUpdater.remove(item.id)
                    item.isDownloaded = true
                }
            }
        } else {
            holder.downloadProgress.visibility = View.GONE
        }
    }

    /**
     * Collects every status code in file order, keeping duplicates; callers only test membership.
     */
    private fun getStatus(statuses: List<DownloadStatus>): ArrayList<Int> {
        val downloadList=ArrayList<Int>()
        for (i in 0..statuses.size - 1) {
            statuses[i]?.let {
                downloadList.add(statuses[i].downloadStatus)
            }
        }
        return downloadList
    }

    /**
     * After 1000ms the icon is hidden and relabelled. The delay uses the view passed in, whichever
     * row it shows by then.
     */
    private fun animateDownloadComplete(downloadIcon: ImageView) {
        Handler().postDelayed(
            {
                downloadIcon.visibility = View.GONE
                downloadIcon.contentDescription = "Download Complete"
            }, 1000
        )
    }
}
