/*
 * Shows the privacy policy page in a WebView with JavaScript, DOM storage and built-in zoom
 * enabled, under a toolbar titled "Privacy Policy" whose close button finishes the activity.
 */
package com.melvivik.ppe

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

class PrivacyPolicy : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_use)

        val webView = findViewById<WebView>(R.id.webview)

        webView.webChromeClient = object : WebChromeClient() {}
        webView.webChromeClient = WebChromeClient()
        // Setting a plain WebViewClient keeps link taps loading inside this WebView instead of
        // handing them to an external browser.
        webView.webViewClient = WebViewClient()
        webView.settings.domStorageEnabled = true
        webView.settings.builtInZoomControls = true
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://policy-host.example/v1/policies/static/html/PrivacyPolicy.html")


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp)
        toolbar?.title = "Privacy Policy"
        toolbar?.navigationContentDescription = "Close"
        toolbar?.setNavigationOnClickListener() { finish() }

    }
}
