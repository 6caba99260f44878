/*
 * Shows a list of policy pages from the shared LoginViewModel one at a time in a WebView. The user
 * must agree to each page before the next one appears. Once every page has been agreed to, it asks
 * the model to accept them all. Until then the progress bar stays visible and the web view and
 * buttons stay hidden, and the web view client reveals them when a page finishes loading. A
 * LiveData message-code observer hides the progress bar and shows network, failure or decline
 * dialogs. Decline opens EulaPolicyDialogFragment.
 */
package com.dratetia.auth.login.view

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.login.model.PolicyId
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.isEmailValid
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.auth.utils.updatePrivacyPolicyURL
import com.dratetia.auth.utils.updateTermsOfUseURL
import com.dratetia.etext.R
import com.dratetia.etext.databinding.FragmentEulaPolicyBinding

class EulaPolicyFragment: Fragment() {
    /**
     * This flag is set when the client handles a link itself and cleared in onPageStarted.
     * onPageFinished reveals the web view and buttons only while it is false.
     */
    private var isPageLoaded : Boolean = false
    private lateinit var policyList: List<PolicyId>
    private lateinit var iterator: Iterator<PolicyId>
    private lateinit var binding: FragmentEulaPolicyBinding
    private lateinit var viewModel: LoginViewModel
    /**
     * Holds the index of the next policy to load. It is incremented after each load and equals the
     * list size once the last policy has been shown.
     */
    private var policyNumberCount = 0

    private val mailTo = "mailto"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentEulaPolicyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeWebView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before showPolicy and observeMessageCode, because both use the model and
        // policyList. The button listeners were already attached in onViewCreated.
        viewModel = ViewModelProvider(activity!!).get(LoginViewModel::class.java)
        policyList = viewModel.getPolicyInfo()
        observeMessageCode()
        showPolicy()
    }

    /**
     * Returns true when it used the back press to step back in the web view's history. Returns
     * false to let the caller handle back itself.
     */
    fun canWebViewGoBack():Boolean{
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
            return true
        }
        return false
    }

    private fun initializeWebView() {
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = getWebViewClient()
        binding.btnAgree.setOnClickListener {
            showPolicy()
        }
        binding.btnDecline.setOnClickListener {
            showDialog(this,EulaPolicyDialogFragment(), "decline_eula_policy")
        }
    }

    /**
     * With two policies, the first call loads index 0 and sets the count to 1, and Agree loads
     * index 1 and sets it to 2. The next Agree finds size equal to count and accepts. An empty
     * list accepts on the first call.
     */
    private fun showPolicy() {
        if (policyList.size == policyNumberCount) {
            // All policies have been shown, accept them
            show(binding.eulaProgressBar.authProgressBar)
            viewModel.acceptEulaPolicies()
        } else {
            startPolicyPage(
                policyList[policyNumberCount].url,
                policyList[policyNumberCount].description
            )
            policyNumberCount++
        }
    }

    private fun startPolicyPage(url: String, description: String) {
        var url = url
        show(binding.eulaProgressBar.authProgressBar)
        // The web view stays hidden until onPageFinished shows it, so a half-loaded page is never
        // visible.
        gone(binding.webView)
        // Only a description exactly equal to "Pearson Privacy Policy" goes through the
        // privacy-policy rewrite. Every other description is treated as terms of use.
        url =
            if (description == "Pearson Privacy Policy") {
                updatePrivacyPolicyURL(url)
            } else {
                updateTermsOfUseURL(url)
            }
        // An http or https URL loads as given. Anything else, including an empty result, is
        // treated as a path and appended to Environment.baseUrl.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            binding.webView.loadUrl(url)
        } else {
            binding.webView.loadUrl(Environment.baseUrl + url)
        }
    }

    private fun observeMessageCode() {
        viewModel.messageCode().observe(viewLifecycleOwner, Observer<Int> {
            // Runs for every code, MSG_NONE included, so any message ends the loading state.
            gone(binding.eulaProgressBar.authProgressBar)
            when (it) {
                Constants.MSG_USER_ON_OFFLINE -> {
                    val dialog = CustomPositiveBtnDialogFragment.newInstance(getString(R.string.http_network_error),
                        getString(R.string.http_check_network_conn))
                    showDialog(this,dialog, "offline_dialog")
                }
                Constants.MSG_ACCEPT_POLICY_FAILED -> {
                    val dialog = CustomPositiveBtnDialogFragment.newInstance(getString(R.string.error_msg_title),
                        getString(R.string.eula_policy_error_description), Constants.SCREEN_LOGIN)
                    // The dialog cannot be dismissed by back or outside taps, so the user has to
                    // press its button.
                    dialog.isCancelable = false
                    showDialog(this,dialog, "offline_dialog")
                }
                Constants.MSG_DECLINE_POLICY -> {
                    showDialog(this,EulaPolicyDialogFragment(), "decline_eula_policy")
                }
            }
        })
    }

     private fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request becomes an empty URL. It contains neither policy marker, so it
                // takes the external-open branch and is consumed.
                val url = request?.url?.toString() ?: ""

                // A mailto link with a valid address opens an email app chooser. An invalid
                // address falls through to the external-link check below.
                if (url.startsWith(mailTo)) {
                    if (isEmailValid(url.replace("$mailTo:", ""))) {
                        val mailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(mailTo, url.replace("$mailTo:", ""), null))
                        startActivity(Intent.createChooser(mailIntent, null))
                        isPageLoaded = true
                        return true
                    }
                }
                // Links outside the policy pages are opened externally
                if (!url.contains("PearsonEULA")
                    && !url.contains("PearsonPrivacyPolicy")
                ) {
                    // Opening fails with an exception when no app can handle the URL, for example
                    // ActivityNotFoundException. The exception is swallowed, and returning true
                    // keeps the web view from loading the link itself.
                    try {
                        activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (e: Exception) {

                    }
                    return true
                } else {
                    // Policy-page links load in this web view. onPageStarted clears the flag again
                    // once the new load begins.
                    isPageLoaded = true
                    view?.loadUrl(url)
                }
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isPageLoaded = false
                show(binding.eulaProgressBar.authProgressBar)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The toolbar title comes from the page's title, which is force-unwrapped here.
                setupToolbar(this@EulaPolicyFragment, view?.title!!)
                // The web view and both buttons are revealed only when no link handling happened
                // since the page started, as tracked by isPageLoaded.
                if (!isPageLoaded) {
                    gone(binding.eulaProgressBar.authProgressBar)
                    if (view != null) show(view)
                    val btnAgree = binding.btnAgree
                    if (btnAgree != null) show(btnAgree)
                    val btnDecline = binding.btnDecline
                    if (btnDecline != null) show(btnDecline)
                }
            }
        }
    }
}
