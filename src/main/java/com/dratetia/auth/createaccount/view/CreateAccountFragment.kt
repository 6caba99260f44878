/*
 * Runs the create-account form: it attaches focus, click, text-change and spinner listeners to the
 * form's fields, checks each field as it changes or loses focus, and writes the results into the
 * fields' layout errors. enableCreateAccount works out the create button's enabled state from
 * those errors and the field contents, so almost every validator ends by calling it. Email and
 * user-name availability checks go through the activity-scoped LoginViewModel. Its message codes
 * come back through one observer, which hides the progress dialog and updates flags such as
 * emailAvailableCheck. Tapping a policy link in the consent text opens an in-page WebView, and the
 * observer hides it again when the view model reports the page closed. createAccount builds the
 * CreateAccount request from the fields plus the chosen country, role and institution.
 */
package com.dratetia.auth.createaccount.view

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.Annotation
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.createaccount.model.CountriesList
import com.dratetia.auth.createaccount.model.Country
import com.dratetia.auth.createaccount.model.CreateAccount
import com.dratetia.auth.createaccount.model.Organization
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.dialogs.GenericDialog
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.AuthCustomSpinner
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.clearWebViewData
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.getAppLanguage
import com.dratetia.auth.utils.getUserRole
import com.dratetia.auth.utils.inputStreamToString
import com.dratetia.auth.utils.isEmailAppsPresent
import com.dratetia.auth.utils.isEmailValid
import com.dratetia.auth.utils.isHavingCharacter
import com.dratetia.auth.utils.isHavingCharacterOrNumber
import com.dratetia.auth.utils.isValidName
import com.dratetia.auth.utils.isValidPassword
import com.dratetia.auth.utils.isValidUserName
import com.dratetia.auth.utils.progressDialog
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.showAccountCreationToastMsg
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R
import com.dratetia.etext.databinding.AuthCreateAccountFragmentBinding

/**
 * The fragment is itself the focus, click, item-click and item-selected listener for its fields.
 * Each callback therefore branches on the id of the view that fired it.
 */
class CreateAccountFragment : Fragment(), View.OnFocusChangeListener, View.OnClickListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding reads it with a non-null
     * assertion.
     */
    private var _binding: AuthCreateAccountFragmentBinding? = null
    /**
     * The binding is only valid from onCreateView until onDestroyView clears it; reading it outside
     * that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Sent in the request as the country value. It keeps this default until the country spinner
     * reports a selection, and then takes that entry's countryCode.
     */
    private var selectedCountry = "US"
    private val numRegex = Regex("\\d")
    /**
     * containsMatchIn means one capital anywhere is enough. Only ASCII A to Z count: "abcdefg1"
     * fails, "abcDefg1" passes.
     */
    private val alphaRegex = Regex(".*[A-Z].*")
    private lateinit var viewModel: LoginViewModel
    /**
     * True from checkEmailDuplication until the observer gets an email result. While it is true,
     * losing focus on the confirm field skips its validation. A duplicate-email reply only opens
     * the dialog while this is still true.
     */
    private var emailAvailableCheck = false
    private var isUserNameCheckOver = false
    private lateinit var customProgressDialog: Dialog
    private lateinit var countriesList: CountriesList
    /**
     * The three password rule flags are recomputed on every keystroke in the password watcher's
     * onTextChanged. afterTextChanged and passwordValidation read them afterwards, so they always
     * describe the latest text.
     */
    private var passwordCharactersLengthRule = false
    private var passwordContainsNumberRule = false
    private var passwordContainsUpperCaseCharacterRule = false
    private var spinnerAdapterSet = false
    /**
     * The same ArrayList object as countriesList.createAccountCountries, not a copy. The
     * placeholder inserted at index 0 therefore also shifts the positions that onItemSelected
     * reads.
     */
    private lateinit var countrySelectionList: ArrayList<Country>
    /**
     * Only initialised when roles are enabled. With roles off, the role spinner has no adapter and
     * nothing reads this array.
     */
    private lateinit var rolesList: Array<String>
    /**
     * Replaced on each MSG_INSTITUTION_FOUND. onItemClick looks up the tapped name here, so a tap
     * before any suggestions arrive would read it uninitialised.
     */
    private lateinit var institutionList: List<Organization>
    /**
     * Holds the value getUserRole returns for the chosen label, not the label itself. It is only
     * sent when AuthenticationHelper.isEnabledRole() is true.
     */
    private var selectedRole = ""
    /**
     * Institution id. It is set only by tapping a suggestion and reset to empty when a role other
     * than position 1 is picked.
     */
    private var selectedInstitute = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = AuthCreateAccountFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order of calls matters. viewModel must be assigned before setObserver, and before
     * addTextWatchers, whose institution watcher calls it. The listeners are set before
     * setCountryCode gives the spinner an adapter, so the spinner's first reported selection
     * (entry 0) reaches onItemSelected. customProgressDialog exists only after initDialog.
     * LiveData delivers to the observer only once the view lifecycle is started, which is after
     * this method returns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupToolbar(this, getString(R.string.auth_create_account_label))

        // Scoped to the activity, so every fragment of that activity shares this LoginViewModel.
        // Message codes set by the other fragments also reach this observer.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        setRoleVisibility()
        setRoles()
        setListeners()
        setObserver()
        addTextWatchers()
        setSpannableTextView()
        setCountryCode()
        setDefaultHelperText()
        initDialog()
    }

    /**
     * The country text and its spinner arrow both open the hidden country spinner. The role text
     * and its layout both open the role spinner. Ids not listed here are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.create_account -> {
                createAccount()
            }

            R.id.country_code, R.id.country_code_spinner -> {
                // performClick on the spinner opens its dropdown. The choice then comes back
                // through onItemSelected.
                binding.countrySpinner.performClick()
            }

            R.id.user_role, R.id.role_layout -> {
                binding.userRoleSpinner.performClick()
            }
        }
    }

    /**
     * Fields are validated only when they lose focus, not when they gain it. Every focus loss then
     * recomputes the button, even for ids this when does not list.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v != null && !hasFocus) {
            when (v.id) {
                R.id.first_name -> firstNameValidation()
                R.id.last_name -> lastNameValidation()
                R.id.email_address -> emailAddressValidation()
                R.id.confirm_email_address -> {
                    // While an email availability request is still pending, the confirm field is
                    // not rechecked.
                    if (!emailAvailableCheck)
                        confirmEmailAddressValidation()
                }

                R.id.user_name -> userNameValidation()
                R.id.password -> passwordValidation()
                R.id.country_code -> countryCodeValidation()
                R.id.institution -> institutionValidation()
            }
            enableCreateAccount()
        }
    }

    /**
     * Only the country and role spinners register this listener, so the cast to AuthCustomSpinner
     * holds for both callers.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when ((parent as AuthCustomSpinner).id) {
            R.id.country_spinner -> {
                // The field shows the country name, while the request uses the code saved below.
                // For position 0 the field shows the placeholder label, which enableCreateAccount
                // and countryCodeValidation reject.
                binding.countryCode?.setText(countriesList.createAccountCountries[position].countryName)
                enableCreateAccount()
                selectedCountry = countriesList.createAccountCountries[position].countryCode
            }

            R.id.user_role_spinner -> {
                binding.userRole?.setText(rolesList[position])
                // With no context, let yields null and toString() turns it into the text "null".
                selectedRole = getContext()?.let { it.getUserRole(rolesList[position]) }.toString()
                enableCreateAccount()
                // Only the role at array position 1 shows the institution field. Any other choice
                // hides and clears it and drops the chosen institution id.
                if (position == 1) {
                    setInstituteVisiblity(true)
                } else {
                    setInstituteVisiblity(false)
                    selectedInstitute = ""
                }
            }
        }
    }

    /**
     * The institution field gets an item-click listener, for suggestion taps, and a focus
     * listener, for its validation. The two checkboxes get lambdas that only affect the button and
     * the user name.
     */
    private fun setListeners() {
        binding.firstName.onFocusChangeListener = this
        binding.lastName.onFocusChangeListener = this
        binding.confirmEmailAddress.onFocusChangeListener = this
        binding.emailAddress.onFocusChangeListener = this
        binding.userName.onFocusChangeListener = this
        binding.password.onFocusChangeListener = this
        binding.institution.onItemClickListener = this
        binding.institution.onFocusChangeListener = this
        binding.agreeTermsCheck.setOnCheckedChangeListener(checkTermsAndPOlicyChangeListener())
        binding.createAccount.setOnClickListener(this)
        binding.countryCodeSpinner.setOnClickListener(this)
        binding.countryCode.setOnClickListener(this)
        binding.countrySpinner.onItemSelectedListener = this
        binding.userRole.setOnClickListener(this)
        binding.roleLayout.setOnClickListener(this)
        binding.userRoleSpinner.onItemSelectedListener = this
        binding.emailAsUsername.setOnCheckedChangeListener(checkUserNameChangeListener())
    }

    /**
     * Removes leading and trailing whitespace, writes the result back and moves the cursor to the
     * end. Example: "Abc1234 " becomes "Abc1234" with the cursor at 7. setText fires the watchers
     * again, but on that pass the text already equals its trimmed form, so it stops.
     */
    private fun checkEmptySpace(s: Editable?, view: TextInputEditText) {
        val trimmedString = s?.trim().toString()
        if (s.toString() != trimmedString) {
            view.setText(trimmedString)
            view.setSelection(trimmedString.length)
        }
    }

    /**
     * Observes with viewLifecycleOwner, so the observer is removed with the view and never touches
     * a cleared binding.
     */
    private fun setObserver() {
        viewModel.messageCode().observe(viewLifecycleOwner) {
            // Every code hides the progress dialog, including codes unrelated to a request this
            // fragment made.
            hideProgress()
            // The other results an email check can end in (available, invalid, failed, offline,
            // service error) end the pending check as well.
            if (it in listOf(Constants.MSG_EMAIL_AVAILABLE, Constants.MSG_EMAIL_INVALID, Constants.MSG_EMAIL_NOT_FOUND, Constants.MSG_USER_ON_OFFLINE, Constants.MSG_SERVICE_ERROR)) emailAvailableCheck = false
            when (it) {
                // account created
                Constants.MSG_ACCOUNT_CREATED -> {
                    // A fresh Toast is built for each result and handed to
                    // showAccountCreationToastMsg with true for success.
                    val toast = Toast(context)
                    showAccountCreationToastMsg(
                        toast, requireContext(),
                        true
                    )
                }

                Constants.MSG_EMAIL_NOT_FOUND -> {
                    d("Account", "Email Not Found")
                }

                Constants.MSG_EMAIL_AVAILABLE -> {
                    d("Account", "Email Available")
                }

                Constants.MSG_USER_ON_OFFLINE -> {
                    d("Account", "Offline")
                    val dialog = CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.http_network_error),
                        getString(
                            R.string.http_check_network_conn
                        )
                    )
                    showDialog(this, dialog, "offline_dialog")
                }

                Constants.MSG_ACCOUNT_CREATED_FAILURE -> {
                    d("Account", "Failure")
                    val toast = Toast(context)
                    showAccountCreationToastMsg(
                        toast, requireContext(),
                        false
                    )
                }

                Constants.MSG_EMAIL_INVALID -> {
                    d("Account", "Email is Invalid")
                }

                Constants.MSG_EMAIL_DUPLICATE -> {
                    Log.d("Account", "Email is Duplicate")
                    // MSG_EMAIL_DUPLICATE is not in the list above, so the flag is still set here.
                    // Clearing it first means a repeated duplicate code does not open a second
                    // dialog.
                    if (emailAvailableCheck) {
                        emailAvailableCheck = false
                        showDialog(this, DuplicateEmailDialogFragment(), "duplicate_email")
                    }
                }

                // user name already taken
                Constants.MSG_USERNAME_DUPLICATE -> {
                    // If the user name was cleared while the request was in flight, no error is
                    // shown. return@observe leaves only this callback.
                    if (binding.userName.text!!.isEmpty()) return@observe
                    binding.usernameLayout.error = getString(R.string.auth_username_exist)
                    isUserNameCheckOver = false
                }

                // user name available
                Constants.MSG_USERNAME_AVAILABLE -> {
                    // The name is now known to be free, so the password is checked again,
                    // including the rule that it must not contain the user name.
                    isUserNameCheckOver = true
                    if (binding.password.text!!.isNotEmpty()) {
                        passwordValidation()
                    }
                }

                Constants.MSG_SERVICE_ERROR -> {
                    d("Account", "Error in Service")
                    val toast = Toast(context)
                    showAccountCreationToastMsg(
                        toast,
                        requireContext(),
                        false
                    )
                }

                Constants.MSG_SEVER_ERRORS -> {
                    val dialog =
                        CustomPositiveBtnDialogFragment.newInstance(
                            "", getString(
                                R.string.system_error_msg
                            )
                        )
                    showDialog(this, dialog, "server_error")
                }

                // policy page closed
                Constants.MSG_TERMS_AND_POLICY_CLOSE -> {
                    // The policy WebView is hidden and the form title restored. The WebView keeps
                    // whatever page it had until the next link tap clears it.
                    gone(binding.authWebView)
                    setupToolbar(this, getString(R.string.auth_label_create_account))
                }

                // institution suggestions loaded
                Constants.MSG_INSTITUTION_FOUND -> {
                    // The list comes from the view model's last institution lookup, which the
                    // institution watcher started.
                    setInstitutionList(viewModel.getInstituteList())
                }

                Constants.MSG_EMAIL_TEMPLATE_NOT_AVAILABLE -> {
                    d("CreateAccountFragment", "Email template not available")
                    val dialog = GenericDialog.newInstance(
                        getString(R.string.email_not_found_header),
                        getString(R.string.email_not_found_sub_header),
                        getString(R.string.email_not_found_description),
                        getString(R.string.email_not_found_button_msg),
                    )
                    // dialog is null until the fragment is shown, so the fragment's own flag
                    // makes it not cancelable.
                    dialog.isCancelable = false
                    dialog.dialog?.setCanceledOnTouchOutside(false)
                    showDialog(this, dialog, "offline_dialog")
                }
            }
        }
    }

    /**
     * Builds a new ArrayAdapter of names on each call and replaces the dropdown's adapter.
     */
    private fun setInstitutionList(institutionList: List<Organization>) {
        // Kept so that onItemClick can turn a tapped name back into its Organization id.
        this.institutionList = institutionList
        val instituteList = ArrayList<String>()
        // Names are added in the same order as institutionList; once the dropdown filters them, a
        // position no longer maps to the same index there.
        for (i in institutionList.indices) {
            instituteList.add(institutionList[i].aggregateName)
        }
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1, instituteList
        )
        binding.institution.setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    /**
     * Parses the raw countries JSON resource with Gson into CountriesList. With no context nothing
     * runs, countriesList stays uninitialised and the spinner has no adapter.
     */
    private fun setCountryCode() {
        getContext()?.resources?.openRawResource(R.raw.countries_list)?.inputStreamToString()?.let {
            val gson = Gson()
            countriesList = gson.fromJson(
                it,
                CountriesList::class.java
            )
            countrySelectionList = countriesList.createAccountCountries
            // Puts a placeholder entry, made from the placeholder label resource and an empty
            // string, ahead of all countries. Spinner position n then maps to the n-th country of
            // the file, counting from 1.
            countrySelectionList.add(
                0, Country(
                    resources.getString(R.string.auth_country_code),
                    ""
                )
            )
            // CountryAdapter gets the same list that now starts with the placeholder.
            val adapter = getContext()?.let {
                CountryAdapter(
                    it, countriesList.createAccountCountries
                )
            }
            binding.countrySpinner.adapter = adapter
            spinnerAdapterSet = true
        }
    }

    /**
     * Black helper text is the neutral state. passwordValidation turns it to the error colour
     * while a rule fails and back to black once all pass.
     */
    private fun setDefaultHelperText() {
        binding.passwordLayout.helperText = getString(R.string.auth_password_rules)
        binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(Color.BLACK))
    }

    /**
     * getText keeps the string's markup, so the resource must contain span markup for the
     * SpannedString cast to work. Each annotation keeps its start and end in the copied
     * SpannableString, where the clickable spans are added.
     */
    private fun setSpannableTextView() {
        getContext()?.let {
            val authConsentText = getText(R.string.auth_terms_policy) as SpannedString
            val annotations: Array<out Annotation> =
                authConsentText.getSpans(
                    0, authConsentText.length, Annotation::class.java
                )
            val spannable = SpannableString(authConsentText)

            // Puts a PolicyClickableSpan over the exact range that the annotation covers in the
            // resource text.
            fun setPolicySpan(annotation: Annotation, policyName: String, policyUrl: String?) {
                val policySpan = PolicyClickableSpan(policyName, policyUrl)
                spannable.setSpan(
                    policySpan, authConsentText.getSpanStart(annotation),
                    authConsentText.getSpanEnd(annotation), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            for (annotation in annotations) {
                // Only annotations with key "policy" and value "terms_of_use" or "privacy" become
                // links. Any other annotation stays plain text.
                if (annotation.key == "policy") {
                    when (annotation.value) {
                        "terms_of_use" -> {
                            val text = getString(R.string.auth_terms_of_use)
                            setPolicySpan(annotation, text, AuthenticationHelper.getTermsOfUseUrl())
                        }

                        "privacy" -> {
                            val text = getString(R.string.auth_privacy_policy)
                            setPolicySpan(annotation, text, AuthenticationHelper.getPrivacyPolicyUrl())
                        }
                    }
                }
            }
            binding.agreeTermsText.text = spannable
            // Without LinkMovementMethod, the TextView would not pass taps on to the
            // ClickableSpans.
            binding.agreeTermsText.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Inner class, so the span can reach the fragment's viewModel and binding. policyCategory
     * becomes the toolbar title while the page is shown.
     */
    inner class PolicyClickableSpan(
        private val policyCategory: String,
        private val policyUrl: String?
    ) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            // policy page shown
            viewModel.setMessageCode(Constants.MSG_TERMS_AND_POLICY_LOADED)
            setupToolbar(this@CreateAccountFragment, policyCategory)
            // Clears the earlier page's data before each load, so each link starts from an empty
            // WebView.
            binding.authWebView.clearWebViewData()
            show(binding.authWebView)
            binding.authWebView.webViewClient = AuthWebViewClient()
            binding.authWebView.settings.javaScriptEnabled = true
            binding.authWebView.settings.domStorageEnabled = true
            binding.authWebView.settings.javaScriptCanOpenWindowsAutomatically = true
            binding.authWebView.settings.pluginState = WebSettings.PluginState.ON
            binding.authWebView.settings.allowFileAccess = true
            // A null URL from AuthenticationHelper makes the non-null assertion throw here.
            binding.authWebView.loadUrl(policyUrl!!)
            // On key release, Back steps back through the WebView history. On the first page,
            // canGoBack is false, so false is returned and the key goes on to normal handling.
            binding.authWebView.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && binding.authWebView.canGoBack()) {
                        binding.authWebView.goBack()
                        return@OnKeyListener true
                    }
                }
                false
            })
        }
    }

    /**
     * Shows the progress dialog from the moment a page starts loading until it finishes or hits an
     * SSL error.
     */
    inner class AuthWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showProgress()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideProgress()
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // The base WebViewClient implementation cancels the load on an SSL error; the dialog
            // is then hidden because onPageFinished may not arrive.
            super.onReceivedSslError(view, handler, error)
            hideProgress()
        }

        /**
         * Every branch returns true, so the WebView never follows a link by itself. The
         * policy-page branch loads the URL explicitly. The checks are substring matches anywhere
         * in the URL, tested in this order.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url!!.contains("mailto:")) {
                // A mailto link opens only when isEmailAppsPresent finds an email app. Otherwise
                // the tap does nothing.
                if (isEmailAppsPresent(requireContext())) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    requireContext().startActivity(intent)
                }
            } else if (url.contains("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                // A device without a dialer has no app for the link; the tap then does nothing.
                try {
                    requireContext().startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            } else if (url.contains("PearsonEULA") || url.contains("PearsonPrivacyPolicy")
            ) {
                view?.loadUrl(url)
            } else {
                // Any other link is handed to an external app with ACTION_VIEW. If starting it
                // throws, the tap is dropped.
                try {
                    activity?.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                } catch (e: Exception) {
                    return true
                }
            }
            return true
        }
    }

    private fun addTextWatchers() {
        binding.password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // afterTextChanged runs after onTextChanged for the same edit and can only disable
                // the button, so a failing rule always wins. A null Editable makes the non-null
                // assertion throw.
                if (s?.isEmpty()!! || !passwordCharactersLengthRule || !passwordContainsUpperCaseCharacterRule
                    || !passwordContainsNumberRule
                ) {
                    binding.createAccount.isEnabled = false
                }
                checkEmptySpace(s, binding.password)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // More than 7 means at least 8 characters. "Passw0rd" (8) passes and "Pass0rd"
                    // (7) fails.
                    passwordCharactersLengthRule = s.length > 7
                    passwordContainsUpperCaseCharacterRule = alphaRegex.containsMatchIn(s)
                    passwordContainsNumberRule = numRegex.containsMatchIn(s)
                    // The show-password toggle appears only while the field holds text.
                    binding.passwordLayout.isPasswordVisibilityToggleEnabled = s.isNotEmpty()
                    // The button is recomputed only when all three rules hold. Errors from other
                    // fields can still keep it disabled.
                    if (binding.password.text.toString()
                            .isNotEmpty() && passwordCharactersLengthRule &&
                        passwordContainsUpperCaseCharacterRule && passwordContainsNumberRule
                    ) {
                        enableCreateAccount()
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })

        // While the confirm field is empty, typing in the email field does nothing. The field is
        // focused while typing, so emailAddressValidation skips its availability request. The
        // request is made on focus loss instead.
        binding.emailAddress.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (binding.confirmEmailAddress.text?.isEmpty() == true) {
                        return
                    }
                    emailAddressValidation()
                    enableCreateAccount()
                }
            }
        })

        // Mirrors the email watcher: the confirm field is only compared once the email field holds
        // text.
        binding.confirmEmailAddress.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (binding.emailAddress.text?.isEmpty() == true) {
                        return
                    }
                    confirmEmailAddressValidation()
                    enableCreateAccount()
                }
            }
        })
        // A change that inserts exactly one character writes the same text back, with the cursor
        // at the end. The watcher is removed first: setText with one character reports count 1
        // again and would recurse. An insertion in the middle also leaves the cursor at the end.
        binding.firstName.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (count == 1) {
                    binding.firstName.removeTextChangedListener(this)
                    binding.firstName.setText(s.toString())
                    binding.firstName.setSelection(binding.firstName.text!!.length)
                    binding.firstName.addTextChangedListener(this)
                }
            }
        })
        // Same single-character rewrite as the first-name watcher, for the last name.
        binding.lastName.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (count == 1) {
                    binding.lastName.removeTextChangedListener(this)
                    binding.lastName.setText(s.toString())
                    binding.lastName.setSelection(binding.lastName.text!!.length)
                    binding.lastName.addTextChangedListener(this)
                }
            }
        })

        // Each non-empty edit asks the view model for institution suggestions. They come back as
        // MSG_INSTITUTION_FOUND. Clearing the field, as setInstituteVisiblity does, sends no
        // request.
        binding.institution.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (binding.institution.text?.isEmpty() == true) {
                        return
                    }
                    viewModel.fetchInstitutionList(binding.institution.text.toString())
                    enableCreateAccount()
                }
            }
        })
    }

    /**
     * The first failing check sets the error, in this order: empty, fewer than 4 characters ("abc"
     * fails), isValidUserName, isHavingCharacterOrNumber. A name that passes all four clears the
     * error and asks the server whether it is taken.
     */
    private fun userNameValidation() {
        if (binding.userName.text?.isEmpty() == true) {
            binding.usernameLayout.error = getString(R.string.auth_username_required)
        } else if (binding.userName.text!!.toString().length < 4) {
            binding.usernameLayout.error = getString(R.string.user_name_character_length)
        } else if (!isValidUserName(binding.userName.text.toString())) {
            binding.usernameLayout.error = getString(R.string.auth_user_name_validation)
        } else if (!isHavingCharacterOrNumber(binding.userName.text.toString())) {
            binding.usernameLayout.error = getString(R.string.auth_username_char_validation)
        } else if (binding.emailAddress.text.toString() ==
            binding.confirmEmailAddress.text.toString() && binding.userName.isEnabled
        ) {
            binding.usernameLayout.error = null
            checkUserNameDuplication()
        } else if (binding.userName.text?.toString()!!.isNotEmpty()) {
            binding.usernameLayout.error = null
            checkUserNameDuplication()
        }
    }

    /**
     * The first matching branch sets the layout state, and enableCreateAccount then reads
     * passwordLayout.error. Each error branch removes the error icon and colours the helper text.
     */
    private fun passwordValidation() {
        when {
            binding.password.text?.isEmpty() == true -> {
                binding.passwordLayout.error = getString(R.string.auth_password_required)
                binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
                binding.passwordLayout.setErrorIconDrawable(0)
                binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textview_default_error_color
                    )
                ))
            }

            !isValidPassword(binding.password.text.toString()) -> {
                binding.passwordLayout.error = getString(R.string.auth_password_validation)
                binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
                binding.passwordLayout.setErrorIconDrawable(0)
                binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textview_default_error_color
                    )
                ))
            }

            // Case-sensitive substring test. With user name "sam12", "Xsam12abc" is rejected, but
            // "XSAM12abc" is not.
            binding.userName.text?.isEmpty() != true &&
                    binding.password.text.toString().contains(
                        binding.userName.text.toString()
                    ) -> {
                binding.passwordLayout.error = getString(R.string.auth_password_contain_username)
                binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
                binding.passwordLayout.setErrorIconDrawable(0)
                binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textview_default_error_color
                    )
                ))
            }

            // Uses the flags from the last onTextChanged, so it checks the same text that is in
            // the field now.
            !passwordCharactersLengthRule ||
                    !passwordContainsUpperCaseCharacterRule || !passwordContainsNumberRule -> {
                binding.passwordLayout.error = getString(R.string.auth_password_rules)
                binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
                binding.passwordLayout.setErrorIconDrawable(0)
                binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.textview_default_error_color
                    )
                ))
            }

            passwordCharactersLengthRule && passwordContainsUpperCaseCharacterRule
                    && passwordContainsNumberRule -> {
                binding.passwordLayout.error = null
                binding.passwordLayout.helperText = getString(R.string.auth_password_rules)
                binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(Color.BLACK))
                binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
            }

            else -> {
                binding.passwordLayout.helperText = getString(R.string.auth_password_rules)
                binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(Color.BLACK))
                binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
            }
        }
        enableCreateAccount()
    }

    /**
     * When roles are off, this returns before rolesList is set or the spinner gets an adapter.
     */
    private fun setRoles() {
        if (!AuthenticationHelper.isEnabledRole()) return
        rolesList = resources.getStringArray(R.array.auth_available_roles)
        val adapter = RoleAdapter(requireContext(), rolesList)
        binding.userRoleSpinner.adapter = adapter
    }

    /**
     * Hiding also clears the institution text. The institution watcher then sees empty text and
     * sends no lookup.
     */
    private fun setInstituteVisiblity(isVisible: Boolean) {
        if (!AuthenticationHelper.isEnabledRole()) return
        if (isVisible) {
            binding.institutionLayout.error = null
            show(binding.institutionLayout)
        } else {
            binding.institution.text.clear()
            gone(binding.institutionLayout)
        }
        enableCreateAccount()
    }

    /**
     * Only the instructor label requires an institution. Any other role, or none, clears the
     * error.
     */
    private fun institutionValidation() {
        if (binding.userRole.text!!.isNotEmpty() &&
            binding.userRole.text.toString() == resources.getString(R.string.auth_role_instructor)
        ) {
            if (binding.institution.text.isNullOrBlank()) {
                binding.institutionLayout.error = getString(R.string.auth_institution_validation)
            } else {
                binding.institutionLayout.error = null
            }
        } else {
            binding.institutionLayout.error = null
        }
        enableCreateAccount()
    }

    private fun countryCodeValidation() {
        // Compares against the placeholder label resource, in the app's language.
        if (binding.countryCode.text?.isEmpty() != true &&
            binding.countryCode.text.toString() == getString(R.string.auth_country_code)
        ) {
            binding.countryLayout.error = getString(R.string.auth_country_required)
        } else {
            // An empty field gets no error here, but enableCreateAccount still keeps the button
            // disabled until a real country is shown.
            binding.countryLayout.error = null
        }
    }

    /**
     * The flag is set before the request so that the observer can match its reply.
     * emailAddressValidation calls this whenever the email field is not focused, whatever the
     * format check decided.
     */
    private fun checkEmailDuplication() {
        showProgress()
        emailAvailableCheck = true
        viewModel.checkEmailAvailability(binding.emailAddress.text.toString())
    }

    /**
     * Empty or invalid names send no request and leave any existing error as it is.
     */
    private fun checkUserNameDuplication() {
        if (binding.userName.text.isNullOrEmpty()
            || !isValidUserName(binding.userName.text.toString())
        ) {
            return
        } else {
            binding.usernameLayout.error = null
            showProgress()
            viewModel.checkUserNameAvailability(binding.userName.text.toString())
        }
    }

    /**
     * validField only checks that the six fields are non-empty. The format and match checks are
     * the ones that run on focus and text changes.
     */
    private fun createAccount() {
        if (!validField(
                arrayOf(
                    binding.firstName,
                    binding.lastName,
                    binding.emailAddress,
                    binding.confirmEmailAddress,
                    binding.userName,
                    binding.password
                )
            )
        ) {
            return
        }

        // With roles off, a fixed role string is sent instead of selectedRole. A null client id
        // makes the non-null assertion throw before any request.
        val account = CreateAccount(
            binding.firstName.text.toString(),
            binding.lastName.text.toString(),
            binding.emailAddress.text.toString(),
            binding.userName.text.toString(),
            binding.password.text.toString(),
            selectedCountry, if (AuthenticationHelper.isEnabledRole()) selectedRole else "self_identified_instructor",
            selectedInstitute,
            "PanPearson",
            AuthenticationHelper.getClientId()!!,
            getAppLanguage(),
            binding.cbAgreeProductOffers.isChecked,
            false,
            "",
            false
        )
        // The dialog stays up until the observer receives the next message code.
        showProgress()
        viewModel.createAccount(account)
    }

    /**
     * Array indices match the cases in showErrors. Example: first and last names filled and email
     * empty gives i = 2, so the email-required error shows and false is returned. -1 clears all
     * six errors.
     */
    private fun validField(params: Array<TextInputEditText>): Boolean {
        for (i in params.indices) {
            if (params[i].text.isNullOrEmpty()) {
                showErrors(i)
                return false
            }
        }
        showErrors(-1)
        return true
    }

    private fun showErrors(index: Int) {
        // The errors are reset to empty strings, not null. enableCreateAccount uses isNullOrEmpty,
        // so "" counts as no error.
        binding.firstNameLayout.error = ""
        binding.lastNameLayout.error = ""
        binding.emailLayout.error = ""
        binding.confirmEmailLayout.error = ""
        binding.usernameLayout.error = ""
        binding.passwordLayout.error = ""

        when (index) {
            0 -> {
                binding.firstNameLayout.error = getString(R.string.auth_first_name_required)
                binding.firstName.isFocusable = true
            }

            1 -> {
                binding.lastNameLayout.error = getString(R.string.auth_last_name_required)
            }

            2 -> {
                binding.emailLayout.error = getString(R.string.auth_email_address_required)
            }

            3 -> {
                binding.confirmEmailLayout.error =
                    getString(R.string.auth_confirm_email_address_required)
            }

            4 -> {
                binding.usernameLayout.error = getString(R.string.auth_username_required)
            }

            5 -> {
                binding.passwordLayout.error = getString(R.string.auth_password_required)
                // The separate rules text also turns red when the password is missing at submit
                // time.
                binding.passwordRules.setTextColor(Color.RED)
            }

            6 -> {
                binding.confirmPasswordLayout.error =
                    getString(R.string.auth_confirm_password_required)
            }

            7 -> {
                countryCodeValidation()
            }
        }
    }

    /**
     * Trimming first means a name made only of spaces gets the required error, not the format
     * error.
     */
    private fun firstNameValidation() {
        when {
            binding.firstName.text?.trim().isNullOrEmpty() -> {
                binding.firstNameLayout.error = getString(R.string.auth_first_name_required)
            }

            !isValidName(binding.firstName.text.toString()) -> {
                binding.firstNameLayout.error = getString(R.string.auth_first_name_validation)
            }

            !binding.firstName.text.toString().isHavingCharacter() -> {
                binding.firstNameLayout.error = getString(R.string.auth_first_name_char_validation)
            }

            else -> {
                binding.firstNameLayout.error = null
            }
        }
        enableCreateAccount()

    }

    private fun lastNameValidation() {
        when {
            binding.lastName.text?.trim().isNullOrEmpty() -> {
                binding.lastNameLayout.error = getString(R.string.auth_last_name_required)
            }

            !isValidName(binding.lastName.text.toString()) -> {
                binding.lastNameLayout.error = getString(R.string.auth_last_name_validation)
            }

            !binding.lastName.text.toString().isHavingCharacter() -> {
                binding.lastNameLayout.error = getString(R.string.auth_last_name_char_validation)
            }

            else -> {
                binding.lastNameLayout.error = null
            }
        }
        enableCreateAccount()
    }

    /**
     * Sets the format error, requests an availability check when the field is not focused, and
     * copies the email into the user name once both email fields match.
     */
    private fun emailAddressValidation() {
        when {
            binding.emailAddress.text?.trim().isNullOrEmpty() -> {
                binding.emailLayout.error = getString(R.string.auth_email_address_required)
            }

            isEmailValid(binding.emailAddress.text.toString()) -> {
                binding.emailLayout.error = null
            }

            else -> {
                binding.emailLayout.error = getString(R.string.email_error_msg)
            }
        }
        if (!binding.emailAddress.isFocused) {
            checkEmailDuplication()
        }

        // Once both email fields match, any mismatch error on the confirm field is cleared and the
        // user name is refreshed.
        if (binding.emailAddress.text.toString().isNotEmpty() &&
            binding.confirmEmailAddress.text.toString() == binding.emailAddress.text.toString()
        ) {
            fillUserNameAsEmailAddress()
            binding.confirmEmailLayout.error = null
        }
        enableCreateAccount()
    }

    /**
     * A mismatch while email-as-username is checked empties and disables the user-name field. A
     * match fills it again through fillUserNameAsEmailAddress.
     */
    private fun confirmEmailAddressValidation() {
        when {
            binding.confirmEmailAddress.text?.trim().isNullOrEmpty() -> {
                binding.confirmEmailLayout.error =
                    getString(R.string.auth_confirm_email_address_required)
            }

            binding.confirmEmailAddress.text.toString() !=
                    binding.emailAddress.text.toString() -> {
                if (binding.emailAsUsername.isChecked) {
                    binding.userName.text?.clear()
                    binding.userName.isEnabled = false
                }
                binding.confirmEmailLayout.error =
                    getString(R.string.auth_email_address_does_not_match)
            }

            else -> {
                binding.confirmEmailLayout.error = null
                fillUserNameAsEmailAddress()
            }
        }
        enableCreateAccount()
    }

    /**
     * A disabled user-name field means email-as-username mode, so only then is the email copied
     * in. The duplication check runs in both cases.
     */
    private fun fillUserNameAsEmailAddress() {
        if (binding.userName.isEnabled.not()) {
            binding.userName.setText(binding.emailAddress.text)
        }
        checkUserNameDuplication()
    }

    /**
     * Unchecking makes the user name editable, empty and focused. Checking disables it, copies in
     * the email and checks availability.
     */
    private fun checkUserNameChangeListener() =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                binding.userName.isEnabled = true
                binding.userName.text?.clear()
                binding.userName.requestFocus()
                binding.usernameLayout.error = null
            } else {
                binding.userName.isEnabled = false
                binding.userName.setText(binding.emailAddress.text)
                checkUserNameDuplication()
            }

        }
    /**
     * The terms checkbox only recomputes the button, which requires it to be checked.
     */
    private fun checkTermsAndPOlicyChangeListener() =
        CompoundButton.OnCheckedChangeListener { _, _ ->
            enableCreateAccount()
        }

    /**
     * All conditions must hold. No layout may show an error, where "" counts as none. Both names
     * and the password must have text. The country field must show something other than the
     * placeholder label. The role and institution must fit together.
     */
    private fun enableCreateAccount() {
        binding.createAccount.isEnabled = (
                !binding.firstName.text.isNullOrEmpty() &&
                        !binding.lastName.text.isNullOrEmpty() &&
                        binding.firstNameLayout.error.isNullOrEmpty() &&
                        binding.lastNameLayout.error.isNullOrEmpty() &&
                        binding.emailLayout.error.isNullOrEmpty() &&
                        binding.confirmEmailLayout.error.isNullOrEmpty() &&
                        binding.usernameLayout.error.isNullOrEmpty() &&
                        binding.passwordLayout.error.isNullOrEmpty() &&
                        binding.password.text.toString().isNotEmpty() &&
                        !binding.countryCode.text.isNullOrEmpty() &&
                        binding.countryCode.text.toString() != resources.getString(R.string.auth_country_code) &&
                        (validateInstitutionRole()) && binding.agreeTermsCheck.isChecked
                )
    }

    /**
     * Returns true when roles are off, for an instructor with an institution, and for a student
     * without one. Anything else returns false, including no role chosen yet, so the button stays
     * disabled until a role is picked.
     */
    private fun validateInstitutionRole(): Boolean {
        if (!AuthenticationHelper.isEnabledRole()) return true
        if (binding.userRole.text.toString() == resources.getString(R.string.auth_role_instructor)
            && binding.institution.text.isNotEmpty()
        ) {
            return true
        }
        if (binding.userRole.text.toString() == resources.getString(R.string.auth_role_student)
            && binding.institution.text.isEmpty()
        ) {
            return true
        }
        return false
    }

    /**
     * The progress dialog is created once and reused. showProgress and hideProgress need this to
     * have run.
     */
    private fun initDialog() {
        customProgressDialog = requireContext().progressDialog("")
    }

    private fun showProgress() {
        customProgressDialog.show()
    }

    /**
     * Dismisses only when the dialog is showing, because the observer calls this for every code.
     */
    private fun hideProgress() {
        if (customProgressDialog.isShowing) {
            customProgressDialog.dismiss()
        }
    }

    /**
     * Both the role field and the institution logic depend on
     * AuthenticationHelper.isEnabledRole().
     */
    private fun setRoleVisibility() {
        if (AuthenticationHelper.isEnabledRole()) {
            show(binding.roleLayout)
        } else {
            gone(binding.roleLayout)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * The dropdown holds plain names from setInstitutionList, so the tapped item is compared with
     * aggregateName. With duplicate names, the first match wins. If no stored Organization has the
     * tapped name, first throws NoSuchElementException.
     */
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // Only a tap on a suggestion sets the institution id; typed text alone leaves
        // selectedInstitute unchanged. The position is in the dropdown's filtered list, so the
        // tapped name finds the institution.
        selectedInstitute = institutionList.first { it.aggregateName == parent?.getItemAtPosition(position) }.id
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared with the view, so a fragment kept without a view does not hold
        // the old view hierarchy.
        _binding = null
    }
}
