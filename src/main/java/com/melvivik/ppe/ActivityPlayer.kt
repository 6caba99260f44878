/*
 * Hosts a local HTML activity in a web view and records its score. The page's JavaScript calls
 * postMessage on the Android bridge. A payload with assetResult is stored for the intent's
 * activityId through ProductRepository's worker thread, and the lesson screen is flagged to
 * refresh. Closing, by the back button or by the toolbar icon, goes through a confirmation dialog
 * before the screen finishes.
 */
package com.melvivik.ppe

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.melvivik.ppe.database.ProductRepository
import com.melvivik.ppe.database.ScoresEntity
import com.melvivik.ppe.model.ActivityEvent
import com.melvivik.ppe.ui.lessonDetail.LessonDetailFragment
import com.melvivik.ppe.utility.UiUtil

/**
 * Plays a downloaded HTML activity. The page reports its events as ActivityEvent JSON through
 * Android.postMessage; an event carrying a result is saved as the activity's score.
 */
class ActivityPlayer : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_use)

        val webView = findViewById<WebView>(R.id.webview)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        // Registers this activity as window.Android; the page can reach only its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(this, "Android")
        // The path extra is appended to the file scheme, so it must be a file path on the device;
        // allowFileAccess lets the page load it.
        webView.loadUrl("file://" + intent.getStringExtra("path"))

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp)
        toolbar?.title = intent.getStringExtra("title")
        toolbar?.navigationContentDescription = "Close"
        // The close icon goes through the same confirmation as the back button.
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        // Runs on the WebView's JavaScript thread, not the main thread; Gson throws on malformed
        // JSON.
        val payload = Gson().fromJson(message, ActivityEvent::class.java).payload
        if (payload?.assetResult != null) {
            val scoresEntity = ScoresEntity()
            // Throws if the activityId extra is missing.
            scoresEntity.activityId = intent.getStringExtra("activityId")!!
            scoresEntity.correctAnswer = payload.assetResult
            scoresEntity.totalQuestions = payload.assetResultMax
            scoresEntity.duration = payload.assetTime
            ProductRepository(this).insertOrUpdateScores(scoresEntity)
            // The lesson screen reloads its scores when it resumes.
            LessonDetailFragment.isRefreshRequired = true
        }
    }

    override fun onBackPressed() {
        UiUtil.closeActivityDialog(this, object : UiUtil.CancelDownload {
            override fun cancelDownload() {
                finish()
            }
        })
    }
}
