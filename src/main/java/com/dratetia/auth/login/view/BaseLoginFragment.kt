package com.dratetia.auth.login.view

import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.analytics.signInScreenOpenEvents
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.dialogs.UserTypeDialogFragment
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.getCookie
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.ifCookieExist
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R

/**
 * The views every login layout has; createAccount is null where the layout has no such link.
 */
class LoginViews(
    val userName: EditText,
    val password: EditText,
    val passwordToggle: View,
    val signIn: View,
    val error: TextView,
    val progress: View,
    val signInHelp: View,
    val createAccount: View?,
    val terms: TextView,
    val webView: WebView,
    val environment: Spinner
)

/**
 * What the login screens share: sign in with username and password (or, for staff, on the web page
 * of the identity provider), the messages for its result codes, the links to sign-in help, create
 * account and the terms, and the environment choice.
 */
abstract class BaseLoginFragment<B : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B,
    private val views: B.() -> LoginViews
) : Fragment() {

    /**
     * Set in onCreateView; reading binding or login before then throws.
     */
    protected lateinit var binding: B
    protected lateinit var login: LoginViews
    internal lateinit var viewModel: LoginViewModel
    /**
     * True only while the user-type dialog waits for an answer, so an answer that comes when
     * nothing was asked is ignored.
     */
    private var askedUserType = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // false: the fragment manager attaches the root itself.
        binding = inflate(inflater, container, false)
        // Each subclass maps its own layout ids into LoginViews here, so the code below stays the
        // same for every layout.
        login = binding.views()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar belongs to the activity and may still show from a web page opened earlier.
        hideToolbar()
        // Scoped to the activity, which switches screens on its screen state.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        // Runs whenever the view is created again, so a return from the back stack sends a
        // screen-open event too.
        viewModel.updateEvents(signInScreenOpenEvents(requireContext()))
        setListeners()
        setTermsOfUse()
        setEnvironmentSelection()
        setObserver()
    }

    private fun setListeners() {
        login.signIn.setOnClickListener {
            hideKeyboard(activity)
            login.error.gone()
            // A user of the publisher's own domain first says whether they sign in as staff.
            val userName = login.userName.text.toString()
            // The suffix check ignores case and includes the "@". While an answer is still
            // pending, another click signs in at once.
            if (!askedUserType && userName.endsWith("@" + Constants.PEARSON_DOMAIN, true)) {
                askedUserType = true
                showDialog(this, UserTypeDialogFragment.newInstance(), "user_type_dialog")
                return@setOnClickListener
            }
            signIn()
        }
        login.passwordToggle.setOnClickListener {
            // A null transformation shows the password as plain text, so each click flips between
            // hidden and shown.
            login.password.transformationMethod =
                if (login.password.transformationMethod == null) PasswordTransformationMethod.getInstance() else null
            // Puts the cursor back at the end after the text is laid out again.
            login.password.setSelection(login.password.length())
        }
        login.signInHelp.showIf(AuthenticationHelper.isEnabledSignInHelp())
        login.signInHelp.setOnClickListener { viewModel.signInHelp() }
        // ?. skips layouts that have no create-account link.
        login.createAccount?.showIf(AuthenticationHelper.isEnabledCreateAccount())
        login.createAccount?.setOnClickListener { createAccount() }
    }

    /**
     * The create-account form, or with chooseType the choice of an adult or a child account first.
     */
    protected fun createAccount(chooseType: Boolean = false) {
        // When the host app handles sign-up, the module's form never opens.
        if (AuthenticationHelper.isEnableSignUpAccountExternally()) viewModel.callSignUpClickCallback()
        else viewModel.navigateCreateAccount(chooseType)
    }

    private fun setTermsOfUse() {
        login.terms.showIf(AuthenticationHelper.isEnabledTermsOfUse())
        // The string has to contain annotation tags. A plain string comes back as String, and this
        // cast would then throw.
        val text = getText(R.string.auth_terms_policy) as SpannedString
        // SpannedString is immutable, so the links go on this copy. Their positions are read from
        // the original text.
        val spannable = SpannableString(text)
        for (annotation in text.getSpans(0, text.length, Annotation::class.java)) {
            linkTerms(spannable, text, annotation)
        }
        login.terms.text = spannable
        // Without LinkMovementMethod, a click on a ClickableSpan does nothing.
        login.terms.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Makes the text of one policy annotation of R.string.auth_terms_policy open that policy.
     */
    protected open fun linkTerms(spannable: SpannableString, text: SpannedString, annotation: Annotation) {
        val span = object : ClickableSpan() {
            override fun onClick(widget: View) =
                if (annotation.value == "privacy")
                    updateToolbarMessage(getString(R.string.auth_privacy_policy), AuthenticationHelper.getPrivacyPolicyUrl(), Constants.MSG_TERMS_AND_POLICY_LOADED)
                else updateToolbarMessage(getString(R.string.auth_terms_of_use), AuthenticationHelper.getTermsOfUseUrl(), Constants.MSG_TERMS_AND_POLICY_LOADED)
        }
        spannable.setSpan(span, text.getSpanStart(annotation), text.getSpanEnd(annotation), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Shows url in the screen's web view under the title; code 116 (page shown) makes close and back
     * post 117, which hides it again.
     */
    fun updateToolbarMessage(title: String, url: String, code: Int) {
        viewModel.setMessageCode(code)
        setupToolbar(this, title)
        login.webView.show()
        login.webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this web view instead of handing them
        // to a browser.
        login.webView.webViewClient = WebViewClient()
        login.webView.loadUrl(url)
    }

    /**
     * Opens the identity provider's sign-in page (staff or Google). Once a page has finished with the
     * provider's session cookie set, the module trades it for its own tokens (callWebTokenAPI).
     */
    protected fun openWebSignIn(url: String) {
        viewModel.setMessageCode(Constants.MSG_INTERNAL_USER_WEBVIEW_LOADED)
        setupToolbar(this, "")
        login.webView.show()
        login.webView.settings.javaScriptEnabled = true
        login.webView.settings.domStorageEnabled = true
        // Replaces any client that updateToolbarMessage set earlier.
        login.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, pageUrl: String) {
                // This runs for every finished page, redirects included. Each page that finishes
                // while the cookie is set makes another token call.
                if (!ifCookieExist(pageUrl) || getCookie(pageUrl, Environment.cookieName).isEmpty()) return
                login.progress.show()
                viewModel.callWebTokenAPI(
                    viewModel.getCookieValue(pageUrl, arrayOf(Environment.cookieName, Environment.regionName)), requireContext()
                )
            }
        }
        login.webView.loadUrl(url)
    }

    private fun signIn() {
        // The messageCode observer hides this again when any code arrives.
        login.progress.show()
        viewModel.signIn(login.userName.text.toString(), login.password.text.toString())
    }

    private fun setEnvironmentSelection() = with(login.environment) {
        showIf(Environment.allowedEnvironmentSelection)
        // With selection off, the spinner stays hidden and gets no adapter or listener.
        if (!Environment.allowedEnvironmentSelection) return@with
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, Environment.allEnvironments)
        // The current environment must be in allEnvironments for its entry to be preselected.
        setSelection(Environment.allEnvironments.indexOf(Environment.currentEnvironment))
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner also reports its first layout, which selects nothing new.
                if (Environment.allEnvironments[position] == Environment.currentEnvironment) return
                // Order matters: the environment switches first, then the base URL is rebuilt from
                // it.
                Environment.switchEnvironment(context, position)
                ServiceBuilder.getInstance(context).updateBaseUrl()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setObserver() {
        // The answer of the user type dialog: staff sign in on the web page, others with the password.
        viewModel.getUserTypes().observe(viewLifecycleOwner) { internal ->
            if (!askedUserType) return@observe
            // Cleared so the next click on a domain address asks again, and so a value delivered
            // again after the view is recreated is ignored.
            askedUserType = false
            if (internal) openWebSignIn(Environment.internalUserURL) else signIn()
        }
        viewModel.messageCode().observe(viewLifecycleOwner) {
            // Every code ends a sign-in wait.
            login.progress.gone()
            // The last code is delivered again when the view is recreated, so an error can show
            // once more. Codes not listed only hide the progress.
            when (it) {
                Constants.MSG_LOGIN_AUTHENTICATION_FAILED, Constants.MSG_LOGIN_NOT_FOUND, Constants.MSG_LOGIN_FAILED -> showError(R.string.auth_sign_in_error)
                Constants.MSG_LOGIN_ACCOUNT_LOCKED -> showError(R.string.auth_account_locked)
                141 -> showError(R.string.auth_password_not_set)
                Constants.MSG_SEVER_ERRORS -> showError(R.string.system_error_msg)
                Constants.MSG_USER_ON_OFFLINE -> showDialog(
                    this, CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.http_network_error),
                        getString(R.string.http_check_network_conn)
                    ), "offline_dialog"
                )
                // Both close codes hide the web view and the toolbar that it opened.
                Constants.MSG_TERMS_AND_POLICY_CLOSE, Constants.MSG_INTERNAL_USER_WEBVIEW_CLOSED -> {
                    login.webView.gone()
                    hideToolbar()
                }
            }
        }
    }

    private fun showError(@StringRes message: Int) {
        login.error.text = getString(message)
        login.error.show()
    }

    /**
     * Throws ClassCastException unless the host activity is an AuthenticationActivity.
     */
    private fun hideToolbar() = (activity as AuthenticationActivity).binding.toolBar.loginHelpToolbar.gone()

    private fun View.showIf(shown: Boolean) = if (shown) show() else gone()
}
