/*
 * Shows a list of Children items as rows with an HTML-rendered title, an optional description and
 * a latest score. Tapping an unlocked row stores the item's id and name in PPEApplication, then
 * looks for the item's folder under the download directory, falling back to the old path. The
 * first audio, video or HTML file found there opens the matching player activity. A missing or
 * empty folder, or a zip file, hands off to DownloadEventListener when the network is up and shows
 * an offline snackbar otherwise. moveToRespectiveActivity later reads PPEApplication.ITEM_ID and
 * ITEM_NAME, so a tap must have set them before it is called.
 */
package com.melvivik.ppe.ui.lessonDetail

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.ppe.ActivityPlayer
import com.melvivik.ppe.AudioPlayer
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.ScanActivity
import com.melvivik.ppe.VideoPlayer
import com.melvivik.ppe.downloadmanager.DownloadConstants
import com.melvivik.ppe.servercommunication.serieslist.model.Children
import com.melvivik.ppe.utility.UiUtil

import java.io.File

/**
 * downloadPath and oldPath are subfolders of DownloadConstants.DOWNLOAD_DIR, and each holds one
 * folder per child id. The lesson, unit, product, series and lesson-name strings are only passed
 * on as intent extras to the player activities. isLockedItem is a var so that updateStatus can
 * change it after construction.
 */
class LessonDetailAdapter
(
    private val itemList: List<Children>,
    private var isLockedItem: Boolean,
    private val downloadPath: String,
    private val oldPath: String,
    private val mContext: Context,
    private val lessonId: String,
    private val unitId: String,
    private val productId: String,
    private val unitName: String,
    private val seriesName: String,
    private val lessonName: String,
    private val productName: String,
    downloadListener: DownloadEventListener
) : RecyclerView.Adapter<LessonDetailAdapter.LessonViewHolder>() {

    // Adapter positions whose description is drawn struck through and whose tap opens nothing. It
    // starts empty, so every unlocked row is active until updatePositionList replaces it.
    private var positionList = ArrayList<Int>()
    // Held as nullable and always called with ?., so a null listener just skips the download
    // hand-off.
    private var downloadEventListener: DownloadEventListener? = downloadListener

    // Fired when an item's content must be fetched while the device is online: its folder is
    // missing or empty, or the first recognised file is a zip. The adapter never downloads
    // anything itself and only signals the owner.
    interface DownloadEventListener{
        fun onDownloadEvent()
    }

    // Looks up the three row views once per holder, so binding does not repeat findViewById for
    // each row.
    inner class LessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lessonTitleText: TextView = itemView.findViewById(R.id.lessonTitleText)
        var lessonDescription: TextView = itemView.findViewById(R.id.lessonDescription)
        var scoreTextView: TextView = itemView.findViewById(R.id.scoreTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself; passing parent
        // still lets the layout's params resolve.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lesson_detail_layout, parent, false)
        return LessonViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    // Only sets the flag and does not notify, so bound rows keep their colours until they are
    // rebound. The click handler reads isLockedItem when the tap happens, so taps follow the new
    // value at once.
    fun updateStatus(lockedItem: Boolean){
        isLockedItem = lockedItem
    }

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        val children = itemList[position]
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A null name or a null en_EN falls back to the literal "Product". API 24 and above
            // use FROM_HTML_MODE_COMPACT, and older devices use the deprecated one-argument
            // fromHtml in the else branch.
            holder.lessonTitleText.text = children.name?.en_EN?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT) } ?: "Product"
        } else {
            @Suppress("DEPRECATION")
            holder.lessonTitleText.text = children.name?.en_EN?.let { Html.fromHtml(it) } ?: "Product"
        }

        // A null description or a null en_EN becomes an empty string, which the check below then
        // hides.
        val description = children.description?.en_EN ?: ""
        // The description is hidden when it is empty and shown again otherwise, as holders are
        // recycled.
        if (description.isEmpty()) {
            holder.lessonDescription.visibility = View.GONE
        } else {
            holder.lessonDescription.visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.lessonDescription.text =  Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                holder.lessonDescription.text =  Html.fromHtml(description)
            }
        }

        // Red marks a locked list unless ScanActivity.isLevelsUnlocked overrides it, which affects
        // the display only. The click handler checks isLockedItem alone.
        if (isLockedItem && !ScanActivity.isLevelsUnlocked){
            holder.lessonTitleText.setTextColor(ContextCompat.getColor(mContext, R.color.red_text_color))
        } else {
            holder.lessonTitleText.setTextColor(ContextCompat.getColor(mContext, R.color.blue_text_color))
            // Compares the bind position with the stored list. For example, with positionList [2,
            // 5], only rows 2 and 5 get the strike-through.
            if (positionList.contains(position)){
                // OR sets just the strike-through bit and leaves the view's other paint flags as
                // they were.
                holder.lessonDescription.paintFlags = holder.lessonDescription.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else{
                // AND with the inverted bit clears the strike-through, which a recycled holder may
                // still carry from an earlier row.
                holder.lessonDescription.paintFlags = holder.lessonDescription.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            // The score line appears only when activityId is set. For example, correct 7 and total
            // 10 show "Latest score: 7/10".
            if (children.activityId != null){
                holder.scoreTextView.visibility = View.VISIBLE
                holder.scoreTextView.text = "Latest score: ${children.correct}/${children.total}"
            } else{
                holder.scoreTextView.visibility = View.GONE
            }

        }

        // The listener is replaced on every bind and captures this row's children. It checks
        // positionList with holder.adapterPosition at tap time, not with the bind position.
        holder.itemView.setOnClickListener {

            if (!isLockedItem){
                // The id must be non-null, or !! throws a NullPointerException. The id and name
                // are stored before the positionList check, so they are updated even for rows that
                // then open nothing.
                PPEApplication.ITEM_ID = children.id!!
                PPEApplication.ITEM_NAME = children.name?.en_EN ?: ""
                // Builds DOWNLOAD_DIR/downloadPath/id. For example, downloadPath "unit1" and id
                // "42" give DOWNLOAD_DIR/unit1/42.
                val folderPath = DownloadConstants.DOWNLOAD_DIR + "/" + downloadPath + "/" + children.id
                val directory = File(folderPath)

                if (!positionList.contains(holder.adapterPosition)){
                    if (directory.exists()) {
                        val files = File(folderPath).listFiles()
                        if (files.isNotEmpty()){
                            // Files are checked in listFiles() order, which the platform does not
                            // guarantee, and the first .mp3, .mp4, .html or .zip found wins: a zip
                            // fires one download event and opens no player.
                            for (i in files.indices){
                                // Names with no dot have no extension and are skipped without
                                // ending the loop.
                                if (files[i].name.contains(".")) {
                                    // Takes everything from the last dot, dot included. For
                                    // example, "intro.v2.mp4" gives ".mp4". The comparisons below
                                    // are case-sensitive, so ".MP4" matches nothing.
                                    val extension: String =
                                        files[i].name.substring(files[i].name.lastIndexOf("."))

                                    if (extension == ".mp3") {
                                        val gotoFilePath = folderPath + "/" + files[i].name
                                        // Audio gets the file path, ids and title. break stops the
                                        // scan so that only one activity starts.
                                        val intent = Intent(mContext, AudioPlayer::class.java)
                                        intent.putExtra("path", gotoFilePath)
                                        intent.putExtra("activityId", children.id)
                                        intent.putExtra("lessonId", lessonId)
                                        intent.putExtra("unitId", unitId)
                                        intent.putExtra("productId", productId)
                                        intent.putExtra("title", children.name?.en_EN ?: "")
                                        mContext.startActivity(intent)
                                        break
                                    } else if (extension == ".mp4") {
                                        val gotoFilePath = folderPath + "/" + files[i].name
                                        // Video gets the same extras as audio.
                                        val intent = Intent(mContext, VideoPlayer::class.java)
                                        intent.putExtra("title", children.name?.en_EN ?: "")
                                        intent.putExtra("activityId", children.id)
                                        intent.putExtra("lessonId", lessonId)
                                        intent.putExtra("unitId", unitId)
                                        intent.putExtra("productId", productId)
                                        intent.putExtra("path", gotoFilePath)
                                        mContext.startActivity(intent)
                                        break
                                    } else if (extension == ".html") {
                                        val gotoFilePath = folderPath + "/" + files[i].name
                                        // HTML activities also get the unit, series, product and
                                        // lesson names as well as the ids and path.
                                        val intent = Intent(mContext, ActivityPlayer::class.java)
                                        intent.putExtra("title", children.name?.en_EN ?: "")
                                        intent.putExtra("path", gotoFilePath)
                                        intent.putExtra("lessonId", lessonId)
                                        intent.putExtra("unitId", unitId)
                                        intent.putExtra("productId", productId)
                                        intent.putExtra("unitName", unitName)
                                        intent.putExtra("seriesName", seriesName)
                                        intent.putExtra("productName", productName)
                                        intent.putExtra("lessonName", lessonName)
                                        intent.putExtra("activityId", children.id)
                                        mContext.startActivity(intent)
                                        break
                                    } else if (extension == ".zip"){
                                        // A zip still needs fetching, so this branch asks for a
                                        // download instead of opening a player, or reports being
                                        // offline.
                                        if (UiUtil.isNetworkAvailable(mContext)) {
                                            downloadEventListener?.onDownloadEvent()
                                        } else {
                                            UiUtil.commonSnackBar(
                                                mContext,
                                                holder.itemView,
                                                mContext.getString(R.string.you_are_offline),
                                                R.drawable.offline_snack
                                            )
                                        }
                                        break
                                    }
                                }
                            }
                        } else {
                            // A folder that exists but lists no files is treated like a missing
                            // one and needs a download.
                            if (UiUtil.isNetworkAvailable(mContext)) {
                                downloadEventListener?.onDownloadEvent()
                            } else {
                                UiUtil.commonSnackBar(
                                    mContext,
                                    holder.itemView,
                                    mContext.getString(R.string.you_are_offline),
                                    R.drawable.offline_snack
                                )
                            }
                        }

                    } else {
                        // check in old path once again

                        val oldPath = DownloadConstants.DOWNLOAD_DIR + "/" + oldPath + "/" + children.id
                        // The local oldPath shadows the constructor parameter. Its initializer
                        // still reads the parameter, so it resolves to DOWNLOAD_DIR/oldPath/id.
                        // The checks below repeat the download-path logic against this folder.
                        val dir = File(oldPath)
                        if (dir.exists()) {
                            val files = File(oldPath).listFiles()
                            if (files.isNotEmpty()){
                                for (i in files.indices){
                                    if (files[i].name.contains(".")) {
                                        val extension: String =
                                            files[i].name.substring(files[i].name.lastIndexOf("."))

                                        // Files in the old location open the same players, built
                                        // from the old-path folder.
                                        if (extension == ".mp3") {
                                            val gotoFilePath = oldPath + "/" + files[i].name
                                            val intent = Intent(mContext, AudioPlayer::class.java)
                                            intent.putExtra("path", gotoFilePath)
                                            intent.putExtra("activityId", children.id)
                                            intent.putExtra("lessonId", lessonId)
                                            intent.putExtra("unitId", unitId)
                                            intent.putExtra("productId", productId)
                                            intent.putExtra("title", children.name?.en_EN ?: "")
                                            mContext.startActivity(intent)
                                            break
                                        } else if (extension == ".mp4") {
                                            val gotoFilePath = oldPath + "/" + files[i].name
                                            val intent = Intent(mContext, VideoPlayer::class.java)
                                            intent.putExtra("title", children.name?.en_EN ?: "")
                                            intent.putExtra("activityId", children.id)
                                            intent.putExtra("lessonId", lessonId)
                                            intent.putExtra("unitId", unitId)
                                            intent.putExtra("productId", productId)
                                            intent.putExtra("path", gotoFilePath)
                                            mContext.startActivity(intent)
                                            break
                                        } else if (extension == ".html") {
                                            val gotoFilePath = oldPath + "/" + files[i].name
                                            val intent = Intent(mContext, ActivityPlayer::class.java)
                                            intent.putExtra("title", children.name?.en_EN ?: "")
                                            intent.putExtra("path", gotoFilePath)
                                            intent.putExtra("lessonId", lessonId)
                                            intent.putExtra("unitId", unitId)
                                            intent.putExtra("productId", productId)
                                            intent.putExtra("unitName", unitName)
                                            intent.putExtra("seriesName", seriesName)
                                            intent.putExtra("productName", productName)
                                            intent.putExtra("lessonName", lessonName)
                                            intent.putExtra("activityId", children.id)
                                            mContext.startActivity(intent)
                                            break
                                        } else if (extension == ".zip") {
                                            // A zip in the old folder triggers the same
                                            // online-or-offline choice as in the download path.
                                            if (UiUtil.isNetworkAvailable(mContext)) {
                                                downloadEventListener?.onDownloadEvent()
                                            } else {
                                                UiUtil.commonSnackBar(
                                                    mContext,
                                                    holder.itemView,
                                                    mContext.getString(R.string.you_are_offline),
                                                    R.drawable.offline_snack
                                                )
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The old folder exists but is empty, so it is handled like a
                                // missing folder.
                                if (UiUtil.isNetworkAvailable(mContext)) {
                                    downloadEventListener?.onDownloadEvent()
                                } else {
                                    UiUtil.commonSnackBar(
                                        mContext,
                                        holder.itemView,
                                        mContext.getString(R.string.you_are_offline),
                                        R.drawable.offline_snack
                                    )
                                }
                            }

                        } else {
                            // The item is in neither location. Online, the listener is told to
                            // fetch it; offline, the snackbar is shown on this row.
                            if (UiUtil.isNetworkAvailable(mContext)) {
                                downloadEventListener?.onDownloadEvent()
                            } else {
                                UiUtil.commonSnackBar(
                                    mContext,
                                    holder.itemView,
                                    mContext.getString(R.string.you_are_offline),
                                    R.drawable.offline_snack
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Stores the caller's list object itself, so later changes the caller makes to that list show
    // up on the next bind. notifyDataSetChanged rebinds every row so that strike-throughs match
    // the new positions.
    fun updatePositionList(positionList: ArrayList<Int>) {
        this.positionList = positionList
        notifyDataSetChanged()
    }

    // Opens the player for the item last stored by a row tap, using PPEApplication.ITEM_ID and
    // ITEM_NAME. It looks only under downloadPath, never oldPath.
    fun moveToRespectiveActivity(){
        val folderPath = DownloadConstants.DOWNLOAD_DIR + "/" + downloadPath + "/" + PPEApplication.ITEM_ID
        val directory = File(folderPath)
        // There is no download or offline fallback here. A missing folder, an empty one, or one
        // holding only zips or unknown files leaves this method doing nothing.
        if (directory.exists()) {
            val files = File(folderPath).listFiles()
            if (files.isNotEmpty()){
                // The scan follows the row click handler: it uses the listFiles order, the first
                // .mp3, .mp4 or .html wins, and break keeps it to one activity.
                for (i in files.indices){
                    if (files[i].name.contains(".")) {
                        val extension: String =
                            files[i].name.substring(files[i].name.lastIndexOf("."))

                        // Audio extras match the row click handler, but the id and title come from
                        // the stored PPEApplication values instead of a Children item.
                        if (extension == ".mp3") {
                            val gotoFilePath = folderPath + "/" + files[i].name
                            val intent = Intent(mContext, AudioPlayer::class.java)
                            intent.putExtra("path", gotoFilePath)
                            intent.putExtra("activityId", PPEApplication.ITEM_ID)
                            intent.putExtra("lessonId", lessonId)
                            intent.putExtra("unitId", unitId)
                            intent.putExtra("productId", productId)
                            intent.putExtra("title", PPEApplication.ITEM_NAME)
                            mContext.startActivity(intent)
                            break
                        } else if (extension == ".mp4") {
                            // Video uses the same stored id and title, with the file path under
                            // the download folder.
                            val gotoFilePath = folderPath + "/" + files[i].name
                            val intent = Intent(mContext, VideoPlayer::class.java)
                            intent.putExtra("title", PPEApplication.ITEM_NAME)
                            intent.putExtra("activityId", PPEApplication.ITEM_ID)
                            intent.putExtra("lessonId", lessonId)
                            intent.putExtra("unitId", unitId)
                            intent.putExtra("productId", productId)
                            intent.putExtra("path", gotoFilePath)
                            mContext.startActivity(intent)
                            break
                        } else if (extension == ".html") {
                            val gotoFilePath = folderPath + "/" + files[i].name
                            // HTML again adds the unit, series, product and lesson names, so
                            // ActivityPlayer gets the same extras as from a direct tap.
                            val intent = Intent(mContext, ActivityPlayer::class.java)
                            intent.putExtra("title", PPEApplication.ITEM_NAME)
                            intent.putExtra("path", gotoFilePath)
                            intent.putExtra("lessonId", lessonId)
                            intent.putExtra("unitId", unitId)
                            intent.putExtra("productId", productId)
                            intent.putExtra("unitName", unitName)
                            intent.putExtra("seriesName", seriesName)
                            intent.putExtra("productName", productName)
                            intent.putExtra("lessonName", lessonName)
                            intent.putExtra("activityId", PPEApplication.ITEM_ID)
                            mContext.startActivity(intent)
                            break
                        }
                    }
                }
            }
        }
    }
}
