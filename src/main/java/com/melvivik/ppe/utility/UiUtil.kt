/*
 * Builds the app's custom themed dialogs and snackbars, and adds a few helpers: hiding the
 * keyboard, checking the network, and reading or writing level JSON files. Five dialogs are kept
 * in lateinit fields so that a matching dismiss method can close them later. Each show call
 * replaces its field, so only the newest dialog of each kind can be reached that way. The dismiss
 * methods swallow every exception, so calling one before its dialog was ever shown does nothing.
 * Confirmation dialogs report the user's positive choice through a callback. Removing content is a
 * two-step flow: a confirm dialog, then a removing dialog that stays open until
 * dismissRemoveContentDialog is called.
 */
package com.melvivik.ppe.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.R
import com.melvivik.ppe.UnlockPracticeActivity
import com.melvivik.ppe.downloadmanager.DownloadConstants
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.providers.AnalyticsProvider
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object UiUtil {
    /**
     * Set by invalidCredentialsDialog and closed by dismissinvalidLoginDialog; reading it before
     * the first show throws, which that dismiss method catches.
     */
    private lateinit var invalidLoginDialog : Dialog
    /**
     * Set by loadingCommonDialog and closed only through dismissLoadingDialog, because that dialog
     * cannot be cancelled.
     */
    private lateinit var loadingDialog : Dialog
    /**
     * Set by syncInProgressLoader and closed only through dismissProgressDialog.
     */
    private lateinit var progressDialog : Dialog
    /**
     * Set by showRemovingContentDialog so that dismissRemoveContentDialog can close it once
     * deletion ends.
     */
    private lateinit var removeContentDialog : Dialog
    /**
     * Set by showLeaveCourseDialog; its own buttons are the only code that dismisses it.
     */
    private lateinit var leaveCourseDialog : Dialog
    /**
     * This displays a confirmation dialog prompting the user to confirm they wish to remove all downloaded content.
     * @param context The application context
     */
    @SuppressLint("CheckResult")
    fun showRemoveContentDialog(context: Context, cancelDownload: FileUtil.DeleteDownloadCallback){
        // The confirm dialog is local, so no outside code can close it. Because it is not
        // cancelable, back and outside taps are ignored and only its two controls close it.
        val confirmRemoveContentDialog = Dialog(context , R.style.CustomDialogTheme)
        confirmRemoveContentDialog.setContentView(R.layout.remove_download_dialog)
        confirmRemoveContentDialog.setCancelable(false)
        // FLAG_LAYOUT_NO_LIMITS lets the dialog window extend past the screen bounds; every dialog
        // in this object sets it.
        confirmRemoveContentDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val imageView = confirmRemoveContentDialog.findViewById<ImageView>(R.id.imageView)
        Glide.with(context).load(R.drawable.confirmation).into(imageView)
        val cancelTextView = confirmRemoveContentDialog.findViewById<TextView>(R.id.cancelTextView)
        val okButton = confirmRemoveContentDialog.findViewById<Button>(R.id.okButton)
        cancelTextView.setOnClickListener { confirmRemoveContentDialog.dismiss() }
        // The confirm dialog is dismissed before the removing dialog opens, so the two never show
        // together.
        okButton.setOnClickListener {
            confirmRemoveContentDialog.dismiss()
            showRemovingContentDialog(context, cancelDownload)
        }

        confirmRemoveContentDialog.show()
    }

    private fun showRemovingContentDialog(context: Context, cancelDownload: FileUtil.DeleteDownloadCallback) {
        // Unlike the confirm step, this dialog keeps Dialog's default cancelable state, so the
        // back key can close it while deletion goes on.
        removeContentDialog = Dialog(context , R.style.CustomDialogTheme)
        removeContentDialog.setContentView(R.layout.removing_download_dialog)
        removeContentDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val imageView = removeContentDialog.findViewById<ImageView>(R.id.imageView)
        // With disk caching off and the memory cache skipped, the GIF is decoded anew on every
        // show.
        Glide.with(context)
            .asGif()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .load(R.drawable.scissor_remove_content).into(imageView)
        // Deletion starts before the dialog is shown, and the caller's callback is passed on
        // unchanged. The callback, not this object, is what hears about the result.
        DownloadAssignment.getInstance().deleteAllDirectoryFiles(context, DownloadConstants.DOWNLOAD_DIR, cancelDownload)
        removeContentDialog.show()
    }

    /**
     * Any exception is swallowed, including the one thrown when no removing dialog has been
     * created yet.
     */
    fun dismissRemoveContentDialog() {
        try {
            removeContentDialog.dismiss()
        }
        catch (e: Exception) {

        }
    }

    /**
     * This dialog appears when the user has entered invalid credentials while logging in. An error is then invoked to provide the user with feedback.
     * @param context The application context
     */
    @SuppressLint("CheckResult")
    fun invalidCredentialsDialog(context: Context){
        // Each call builds a new dialog and overwrites the field. An earlier invalid-credentials
        // dialog still on screen can then no longer be closed through the dismiss method.
        invalidLoginDialog = Dialog(context , R.style.CustomDialogTheme)
        invalidLoginDialog.setContentView(R.layout.invalid_credentials)
        invalidLoginDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val imageView = invalidLoginDialog.findViewById<ImageView>(R.id.imageView)
        Glide.with(context).load(R.drawable.error_icon).into(imageView)
        val okButton = invalidLoginDialog.findViewById<Button>(R.id.ok_button_invalid)
        // The OK button goes through the shared dismiss helper instead of closing the dialog
        // directly.
        okButton.setOnClickListener {
            dismissinvalidLoginDialog()
        }
        invalidLoginDialog.show()
    }

    fun dismissinvalidLoginDialog() {
        try {
            invalidLoginDialog.dismiss()
        }
        catch (e: Exception) {

        }
    }

    /**
     * This method invokes a common loader dialog with a custom text message and resource image displayed.
     * @param context
     * @param message
     * @param resourceId
     */
    @SuppressLint("CheckResult")
    fun loadingCommonDialog(context: Context, message: String, resourceId: Int) {
        // The dialog cannot be cancelled, so it stays on screen until dismissLoadingDialog runs.
        // The image is loaded through Glide, so resourceId can be any drawable Glide can decode.
        loadingDialog = Dialog(context , R.style.CustomDialogTheme)
        loadingDialog.setContentView(R.layout.common_loader_dialog)
        loadingDialog.setCancelable(false)
        loadingDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val imageView = loadingDialog.findViewById<ImageView>(R.id.imageView)
        val messageTextView = loadingDialog.findViewById<TextView>(R.id.messageTextView)
        messageTextView.text = message
        Glide.with(context).load(resourceId).into(imageView)
        loadingDialog.show()
    }

    /**
     * Exceptions are ignored, so calling this when no loading dialog exists is harmless.
     */
    fun dismissLoadingDialog() {
        try {
            loadingDialog.dismiss()
        }
        catch (e: Exception) {

        }
    }

    /**
     * Shows a sync dialog with text only and no image. It cannot be cancelled, so
     * dismissProgressDialog must be called to close it.
     */
    @SuppressLint("CheckResult")
    fun syncInProgressLoader(context: Context, message: String) {
        progressDialog  = Dialog(context , R.style.CustomDialogTheme)
        progressDialog.setContentView(R.layout.sync_progress_loader)
        progressDialog.setCancelable(false)
        progressDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val messageTextView = progressDialog.findViewById<TextView>(R.id.messageTextView)
        messageTextView.text = message
        progressDialog.show()
    }

    /**
     * Closes only the dialog created by the latest syncInProgressLoader call; any errors are
     * swallowed.
     */
    fun dismissProgressDialog() {
        try {
            progressDialog.dismiss()
        }
        catch (e: Exception) {

        }
    }

    /**
     * This dialog asks the user to leave the course. On ok it opens the unlock practice screen when coming from a call to action, otherwise the main screen.
     * @param context The calling activity
     */
    @SuppressLint("CheckResult")
    fun showLeaveCourseDialog(context: Activity, fromSource: String){
        // The context must be an Activity because one branch of the OK button finishes it.
        leaveCourseDialog = Dialog(context , R.style.CustomDialogTheme)
        leaveCourseDialog.setContentView(R.layout.leave_course_dialog)
        leaveCourseDialog.setCancelable(false)
        leaveCourseDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val imageView = leaveCourseDialog.findViewById<ImageView>(R.id.imageView)
        // Both listener methods return false, so Glide still puts the loaded GIF, or its error
        // handling, on the image view as usual.
        Glide.with(context).asGif().load(R.drawable.error_access).listener(object : RequestListener<GifDrawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(imageView)
        val cancelTextView = leaveCourseDialog.findViewById<TextView>(R.id.cancelTextView)
        val okButton = leaveCourseDialog.findViewById<Button>(R.id.okButton_leave)
        cancelTextView.setOnClickListener { leaveCourseDialog.dismiss() }
        okButton.setOnClickListener {
            leaveCourseDialog.dismiss()
            // This is an exact, case-sensitive match; every other fromSource value takes the
            // main-screen branch.
            if (fromSource == "CallToAction") {
                // finish() only marks the activity to close, so the startActivity call after it
                // still runs from the same context.
                context.finish()
                context.startActivity(Intent(context, UnlockPracticeActivity::class.java))
            } else {
                // In this branch the current activity is not finished, so it stays on the back
                // stack behind MainActivity.
                val mainIntent = Intent(context, MainActivity::class.java)
                mainIntent.putExtra("codepage", true)
                context.startActivity(mainIntent)
            }
        }
        leaveCourseDialog.show()
    }

    /**
     * @param view The view to which the snackbar should be attached so it can be dismissed.
     * @param message The message contained in the snackbar.
     * @param resourceId The image resource to be used in the snackbar.
     */
    fun commonSnackBar (context:Context, view: View, message:String, resourceId:Int){
      // The snackbar is created with empty text, and the custom layout is placed in front of its
      // default content. Padding is set to zero and the background made transparent, so only the
      // custom view's look shows.
      val  layoutInflater: LayoutInflater = LayoutInflater.from(context)
        val snackBarView = layoutInflater.inflate(R.layout.custom_snakbar_view,null)
        val snackbar:Snackbar = Snackbar.make(view,"",Snackbar.LENGTH_LONG)
        val snackBarLayout = snackbar.view as Snackbar.SnackbarLayout
        snackBarLayout.setPadding(0,0,0,0)
        // Index 0 puts the inflated view ahead of the snackbar's own children.
        snackBarLayout.addView(snackBarView,0)
        val snackBarText = snackBarLayout.findViewById<TextView>(R.id.snackBarText)
        val snackBarImage = snackBarLayout.findViewById<ImageView>(R.id.snackBarImage)
        snackBarImage.setImageResource(resourceId)
        snackBarText.text = message
        // Only the confirmation icon gets a smaller text size of 13sp; other icons keep the size
        // set in the layout.
        if(resourceId == R.drawable.snack_bar_confirmation){
            snackBarText.setTextSize(13F)
        }
        snackBarLayout.setBackgroundColor(Color.TRANSPARENT)
        snackbar.show()
    }

    /**
     * Works the same as commonSnackBar but inflates the activity variant of the snackbar layout.
     * The textSize property sets the same scaled-pixel size as setTextSize.
     */
    fun commonSnackbarActivity(context: Context, view: View, message: String, resourceId: Int) {
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        val snackBarView = layoutInflater.inflate(R.layout.custom_snakbar_view_activity,null)
        val snackbar: Snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)
        val snackBarLayout = snackbar.view as Snackbar.SnackbarLayout
        snackBarLayout.setPadding(0,0,0,0)
        snackBarLayout.addView(snackBarView,0)
        val snackBarText = snackBarLayout.findViewById<TextView>(R.id.snackBarText)
        val snackBarImage = snackBarLayout.findViewById<ImageView>(R.id.snackBarImage)
        snackBarImage.setImageResource(resourceId)
        snackBarText.text = message
        if(resourceId == R.drawable.snack_bar_confirmation){
            snackBarText.textSize = 13F
        }
        snackBarLayout.setBackgroundColor(Color.TRANSPARENT)
        snackbar.show()
    }

    /**
     * This dialog is for showing the popups related to not valid and other errors.
     * @param title
     * @param context
     */
    fun showNotValidDialog(title: String, context: Context){

        // The dialog is local and captured by the OK listener; its first null value is replaced at
        // once.
        var notValidProfileDialog: Dialog?=null
        notValidProfileDialog = Dialog(context, R.style.CustomDialogTheme)
        // requestWindowFeature has to come before setContentView, which is why setContentView
        // comes after it here.
        notValidProfileDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        notValidProfileDialog!!.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        notValidProfileDialog!!.setCancelable(false)
        notValidProfileDialog!!.setContentView(R.layout.alert_box)
        // If alert_box has no text_dialog view, the following !! throws NullPointerException.
        val textDialog : TextView?  = notValidProfileDialog.findViewById<TextView>(R.id.text_dialog)
        textDialog!!.setText(title)
        val alertCancel : Button?  = notValidProfileDialog.findViewById<Button>(R.id.ok)
        alertCancel!!.setOnClickListener {
            notValidProfileDialog.dismiss()

        }
        notValidProfileDialog.show()

    }


    fun unlockPopup(title:String,context: Context) {
        var unLockDialog: Dialog? = null
        // Unlike the other dialogs, this one uses the default Dialog theme, not CustomDialogTheme.
        unLockDialog = Dialog(context)
        // The title bar is removed before setContentView, for the same ordering reason as in
        // showNotValidDialog.
        unLockDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        unLockDialog.setCancelable(false)
        unLockDialog!!.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        unLockDialog.setContentView(R.layout.square_alert_box)
        val textDialog  = unLockDialog.findViewById<TextView>(R.id.text_dialog)
        textDialog!!.text = title
        val  alertCancel  = unLockDialog.findViewById<Button>(R.id.alert_cancel)
        // The hard-coded label replaces whatever text the layout gives the button.
        alertCancel.text = "Ok"
        alertCancel.setOnClickListener {
            unLockDialog.dismiss()

        }
        unLockDialog.show()
    }

    fun keypadRemove(context: Context,view: View) {
        // Hiding the keyboard needs the window token of the given view, so the view must belong to
        // the window that currently has the keyboard.
        val imm: InputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network, activeNetworkInfo is null and the result is false.
        return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }

    /**
     * A single-method callback shared by the cancel-download, sign-out and close-activity dialogs;
     * each calls it when OK is pressed.
     */
    interface CancelDownload {
        fun cancelDownload()
    }

    /**
     * This dialog asks the user to confirm cancelling the download of an assignment.
     * @param context The application context
     * @param title The title of the assignment whose download is cancelled
     */
    fun cancelDownloadDialog(title: String, context: Context, cancelDownload: CancelDownload) {
        val confirmDeleteAssignmentDialog = Dialog(context, R.style.CustomDialogTheme)
        confirmDeleteAssignmentDialog.setContentView(R.layout.cancel_download_dialog)
        confirmDeleteAssignmentDialog.setCancelable(false)
        confirmDeleteAssignmentDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val imageView = confirmDeleteAssignmentDialog.findViewById<ImageView>(R.id.imageView)
        // The icon is set directly, not through Glide.
        imageView.setImageResource(R.drawable.delete_icon)
        val cancelTextView = confirmDeleteAssignmentDialog.findViewById<TextView>(R.id.cancelTextView)
        val deleteTextView = confirmDeleteAssignmentDialog.findViewById<TextView>(R.id.deleteTextView)
        val okButton = confirmDeleteAssignmentDialog.findViewById<Button>(R.id.okButton)
        val deleteMessage = context.getString(R.string.cancel_download_message)
        // The title fills the format placeholder in cancel_download_message; for example, a title
        // of "Unit 3" is placed where the placeholder is. If the string has no placeholder, the
        // extra argument is ignored.
        val deleteText = String.format(deleteMessage, title)
        deleteTextView.text = deleteText
        cancelTextView.setOnClickListener { confirmDeleteAssignmentDialog.dismiss() }
        okButton.setOnClickListener {
            confirmDeleteAssignmentDialog.dismiss()
            // The dialog is closed before the callback runs, so the callback can show other UI
            // without this dialog on top.
            cancelDownload.cancelDownload()
        }
        confirmDeleteAssignmentDialog.show()
    }

    /**
     * Writes the level data to "<levelID>.json" in the download directory.
     * @param responseData The level data to write
     * @param context The application context
     * @param levelID The id of the level
     */
    fun writeLevel(responseData: String?,  context: Context, levelID: String) {
        try {
            // filesDir and downloadPath are joined with no separator added, so downloadPath must
            // start with one to name a subfolder; for example "/levels" gives filesDir/levels. A
            // null sharedInstance() throws here, outside the IOException catch.
            val filePath = context.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath
            val path = File(filePath)
            val file = File(path, "$levelID.json")
            // The directory is not created here. If it is missing, FileOutputStream throws
            // FileNotFoundException, which the IOException catch swallows, so nothing is written.
            // An existing file is overwritten.
            val stream = FileOutputStream(file)
            // A null responseData throws NullPointerException here, and that exception is not
            // caught; the stream is closed either way.
            OutputStreamWriter(stream).use { it.write(responseData) }
        } catch (e: IOException) {
        }
    }

    /**
     * Uses the same path rule as writeLevel. A missing file throws FileNotFoundException to the
     * caller, because nothing here catches it.
     */
    fun readLevel(env: String,  levelID: String, context: Context): String {
        val filePath = context.filesDir.toString() + PPEEnvironmentProvider.sharedInstance()!!.downloadPath
        val path = File(filePath)
        val file = File(path, "$levelID.json")
        val stream = FileInputStream(file)
        val inputStreamReader = InputStreamReader(stream)
        val bufferedReader = BufferedReader(inputStreamReader)
        val result = StringBuilder()
        // Lines are joined without their line breaks. For example, a file holding "{" and "}" on
        // two lines is returned as "{}". The reader, and with it the file, is closed afterwards.
        bufferedReader.use {
            var line: String? = bufferedReader.readLine()
            while (line != null) {
                result.append(line)
                line = bufferedReader.readLine()
            }
        }
        return result.toString()
    }

    /**
     * This dialog appears when the user is about to log out of the application.
     * @param context The application context.
     */
    @SuppressLint("CheckResult")
    fun signOutDialog (context: Context, signOutCallBack: CancelDownload) {
        // The sign-out dialog is local and cannot be cancelled; the only ways out are its cancel
        // text and OK button.
        val signOutDialog = Dialog(context, R.style.CustomDialogTheme)
        signOutDialog.setContentView(R.layout.sign_out_dialog)
        signOutDialog.setCancelable(false)
        signOutDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val imageView = signOutDialog.findViewById<ImageView>(R.id.imageView)
        // As in showLeaveCourseDialog, the listener returns false so Glide puts the GIF on the
        // view normally.
        Glide.with(context).asGif().load(R.drawable.sign_out).listener(object : RequestListener<GifDrawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(imageView)
        val cancelTextView = signOutDialog.findViewById<TextView>(R.id.cancelTextView)
        val okButton = signOutDialog.findViewById<Button>(R.id.okButton)
        cancelTextView.setOnClickListener { signOutDialog.dismiss() }
        okButton.setOnClickListener {
            signOutDialog.dismiss()
            // Signing out is handed to the caller through the CancelDownload callback; this object
            // does no sign-out work itself.
            signOutCallBack.cancelDownload()
        }
        signOutDialog.show()
    }

    /**
     * This dialog asks the user to confirm closing the current activity.
     * @param context
     */
    @SuppressLint("CheckResult")
    fun closeActivityDialog (context: Context, closeActivity: CancelDownload) {
        // Unlike the other confirmation dialogs, this one loads no image.
        val closeActivityDialog  = Dialog(context, R.style.CustomDialogTheme)
        closeActivityDialog.setContentView(R.layout.close_activity_dialog)
        closeActivityDialog.setCancelable(false)
        closeActivityDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val cancelTextView = closeActivityDialog.findViewById<TextView>(R.id.cancelTextView)
        val okButton = closeActivityDialog.findViewById<Button>(R.id.okButton)
        cancelTextView.setOnClickListener { closeActivityDialog.dismiss() }
        okButton.setOnClickListener {
            closeActivityDialog.dismiss()
            closeActivity.cancelDownload()
        }
        closeActivityDialog.show()
    }

    /**
     * The popup cannot be cancelled, so the user must choose Allow or Deny. Each choice closes the
     * dialog, saves the status and sends a matching analytics event.
     */
    fun notificationPopUp(context: Context) {
        var notificationDialog : Dialog?=null
        notificationDialog = Dialog(context, R.style.CustomDialogTheme)
        notificationDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        notificationDialog!!.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        notificationDialog!!.setCancelable(false)
        notificationDialog!!.setContentView(R.layout.notification_popup)
        val alertAllow : Button?  = notificationDialog.findViewById<Button>(R.id.alert_allow)
        val alertDeny : Button?  = notificationDialog.findViewById<Button>(R.id.alert_deny)

        alertAllow!!.setOnClickListener {
            notificationDialog.dismiss()
            // The choice is saved before the analytics event is sent; Deny does the same with
            // false and a different event name.
            SharedUserDetails.setNotificationStatus(true)
            AnalyticsProvider.sendNotificationEvent("NotificationsAllow")

        }
        alertDeny!!.setOnClickListener {
            notificationDialog.dismiss()
            SharedUserDetails.setNotificationStatus(false)
            AnalyticsProvider.sendNotificationEvent("NotificationsDontAllow")
        }
        notificationDialog.show()

    }

}
