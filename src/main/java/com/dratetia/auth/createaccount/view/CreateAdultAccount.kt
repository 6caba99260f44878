/*
 * Builds the adult sign-up form: it checks each field as the user types or leaves it, asks the
 * shared LoginViewModel whether the email and username are free, and sends the finished form as a
 * CreateAccount request. Field checks write their result into each layout's error text, and
 * enableCreateAccount turns those errors, the pick lists and the terms checkbox into the enabled
 * state of the create button. The view model's answers come back as message codes in setObserver,
 * which closes the progress dialog and shows errors, dialogs or toasts. The fragment also fills
 * the country and role pick lists and shows policy pages in an embedded web view.
 * onActivityCreated must finish its setup before any of this runs, because the view model, lists
 * and progress dialog are late-initialised.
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
import android.text.SpannableString
import android.text.Spanned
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
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.showDialog
import com.dratetia.auth.utils.showAccountCreationToastMsg
import com.dratetia.auth.utils.clearWebViewData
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
import com.dratetia.etext.R
import com.dratetia.etext.databinding.FragmentCreateAdultAccountBinding

/**
 * One instance is the listener for clicks, loss of focus, taps in the institution suggestion list
 * and pick list selections, so each callback switches on the id of the view that raised it.
 */
class CreateAdultAccount : Fragment(), View.OnFocusChangeListener, View.OnClickListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Holds the view binding only between onCreateView and onDestroyView; the binding getter
     * throws a NullPointerException outside that window.
     */
    private var _binding: FragmentCreateAdultAccountBinding? = null
    private val binding get() = _binding!!

    /**
     * Set to true when the view model reports the username as free, and back to false when it
     * reports a duplicate.
     */
    private var isUserNameCheckOver = false
    /**
     * True from the moment an email availability request is sent until the observer gets a code
     * that ends it. While it is true, leaving the confirm field skips its check, and only a
     * duplicate answer in this window opens the duplicate email dialog.
     */
    private var emailAvailableCheck = false
    /**
     * Used with containsMatchIn, so any single digit anywhere passes: "abcdefg1" matches,
     * "abcdefgh" does not.
     */
    private val numRegex = "\\d".toRegex()
    /**
     * Used with containsMatchIn, so any ASCII capital passes: "passWord" matches, while "password"
     * and "éÉ" do not.
     */
    private val alphaRegex = ".*[A-Z].*".toRegex()
    /**
     * The three password rule flags are recomputed on every password edit and read by
     * passwordValidation and by the password watcher's afterTextChanged.
     */
    private var passwordCharactersLengthRule = false
    private var passwordContainsNumberRule = false
    private var passwordContainsUpperCaseCharacterRule = false
    private lateinit var viewModel: LoginViewModel
    private lateinit var customProgressDialog: Dialog
    private lateinit var countriesList: CountriesList
    private lateinit var countrySelectionList: ArrayList<Country>
    private lateinit var rolesList: Array<String>
    private lateinit var institutionList: List<Organization>
    /**
     * selectedRole comes from getUserRole for the chosen role, selectedInstitute is the id of the
     * institution tapped in the suggestion list, and countryCode keeps "US" until a country is
     * picked.
     */
    private var selectedRole = ""
    private var selectedInstitute = ""
    private var countryCode = "US"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = FragmentCreateAdultAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters: the view model must be assigned before setObserver registers, setRole
     * must fill rolesList before the role pick list can report a selection, and initValues must
     * create the progress dialog before any call to showProgress.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(this, getString(R.string.adult_account_toolbar))
        viewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]
        setRoleVisibility()
        setListeners()
        setObserver()
        addTextWatchers()
        setSpannableTextView()
        setCountryCode()
        setRole()
        setDefaultText()
        initValues()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.create_account -> createAccount()
            R.id.country_code_spinner,
            R.id.country_code -> binding.countrySpinnerAdult.performClick()
            R.id.adult_role,
            R.id.adult_role_layout -> {
                binding.adultRoleSpinner.performClick()
            }
        }
    }

    /**
     * Only loss of focus does anything. Each branch writes or clears the error of one field, and
     * enableCreateAccount then recomputes the button from all of them together.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v != null) {
            if (!hasFocus) {
                when (v.id) {
                    R.id.first_name -> {
                        firstNameValidation()
                    }

                    R.id.last_name -> {
                        lastNameValidation()
                    }

                    R.id.email_address -> {
                        emailAddressValidation()
                    }

                    R.id.confirm_email_address -> {
                        // Skipped while an email availability request is still pending, so the
                        // confirm field gets no error in the middle of that check.
                        if (!emailAvailableCheck) confirmEmailAddressValidation()
                    }

                    R.id.user_name -> {
                        userNameValidation()
                    }

                    R.id.password_adult -> {
                        passwordValidation()
                    }

                    R.id.country_code -> {
                        countryCodeValidation()
                    }

                    R.id.adult_role_layout -> {
                        roleValidation()
                    }

                    R.id.institution_adult -> {
                        institutionValidation()
                    }

                }
                enableCreateAccount()
            }
        }
    }

    /**
     * The cast throws a ClassCastException if any other kind of AdapterView sends selections to
     * this listener.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when ((parent as AuthCustomSpinner).id) {
            R.id.adult_role_spinner -> {
                binding.adultRole.setText(rolesList[position])
                // If the fragment has no context, the safe call gives null and toString turns it
                // into the text "null".
                selectedRole = context?.getUserRole(rolesList[position]).toString()
                // Only the entry at index 1 of auth_available_roles shows the institution field.
                // Any other choice hides the field and clears the chosen institution id, so a
                // stale id is not sent.
                if (position == 1) {
                    setInstituteVisibility(true)
                } else {
                    setInstituteVisibility(false)
                    selectedInstitute = ""
                }
                enableCreateAccount()
            }

            R.id.country_spinner_adult -> {
                // The position comes from the adapter built on countrySelectionList, whose index 0
                // is the prompt entry with an empty code. Choosing it puts the prompt text in the
                // field, which countryCodeValidation and enableCreateAccount treat as no country
                // chosen.
                binding.countrySpinnerAdult.visibility = View.VISIBLE
                binding.countryCode.setText(countriesList.createAccountCountries[position].countryName)
                countryCode = countriesList.createAccountCountries[position].countryCode
                enableCreateAccount()
            }

        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        d("CreateAdultAccount", "Nothing selected")
    }

    private fun initValues() {
        // The dialog is created with an empty message; the !! throws if the fragment is not
        // attached to a context.
        customProgressDialog = context?.progressDialog("")!!
    }

    /**
     * Every text field reports loss of focus here. The institution field also reports taps on
     * suggestions so the chosen id can be stored, and both checkboxes re-run enableCreateAccount.
     */
    private fun setListeners() {
        binding.apply {
            firstName.onFocusChangeListener = this@CreateAdultAccount
            lastName.onFocusChangeListener = this@CreateAdultAccount
            confirmEmailAddress.onFocusChangeListener = this@CreateAdultAccount
            emailAddress.onFocusChangeListener = this@CreateAdultAccount
            userName.onFocusChangeListener = this@CreateAdultAccount
            passwordAdult.onFocusChangeListener = this@CreateAdultAccount
            institutionAdult.onItemClickListener = this@CreateAdultAccount
            institutionAdult.onFocusChangeListener = this@CreateAdultAccount
            cbAgreeProductOffers.setOnCheckedChangeListener(checkMarketingOptionChangeListener())
            agreeTermsCheck.setOnCheckedChangeListener(checkTermsAndPOlicyChangeListener())
            createAccount.setOnClickListener(this@CreateAdultAccount)
            countryCodeSpinner.setOnClickListener(this@CreateAdultAccount)
            countryCode.setOnClickListener(this@CreateAdultAccount)
            countrySpinnerAdult.onItemSelectedListener = this@CreateAdultAccount
            adultRole.setOnClickListener(this@CreateAdultAccount)
            adultRoleLayout.setOnClickListener(this@CreateAdultAccount)
            adultRoleSpinner.onItemSelectedListener = this@CreateAdultAccount
            emailAsUsername.setOnCheckedChangeListener(checkUserNameChangeListener())
        }

    }

    /**
     * Strips whitespace from both ends and writes the text back only when it changed, then puts
     * the cursor at the end. For example " Abc1234 " becomes "Abc1234". The write fires the
     * watchers again, but on that pass the text is already trimmed, so it stops there.
     */
    private fun checkEmptySpace(s: Editable?, view: TextInputEditText) {
        val editedString = s?.trim().toString()
        if (s.toString() != editedString) {
            view.setText(editedString)
            view.setSelection(editedString.length)
        }
    }

    private fun setObserver() {
        // Bound to viewLifecycleOwner, so no codes are handled once the view is destroyed. Every
        // code first closes the progress dialog.
        viewModel.messageCode().observe(viewLifecycleOwner) {
            hideProgress()
            // The other results an email check can end in (available, invalid, failed, offline,
            // service error) end the pending check as well.
            if (it in listOf(Constants.MSG_EMAIL_AVAILABLE, Constants.MSG_EMAIL_INVALID, Constants.MSG_EMAIL_NOT_FOUND, Constants.MSG_USER_ON_OFFLINE, Constants.MSG_SERVICE_ERROR)) emailAvailableCheck = false
            when (it) {
                Constants.MSG_EMAIL_AVAILABLE -> {
                    d("Account", "Email Available")
                }
                Constants.MSG_EMAIL_INVALID -> {
                    d("Account", "Email is invalid")
                }
                Constants.MSG_EMAIL_NOT_FOUND -> {
                    d("Account", "Email Not Found")
                }
                Constants.MSG_ACCOUNT_CREATED -> {
                    // The boolean passed to showAccountCreationToastMsg picks the success or
                    // failure toast; a service error also shows the failure toast.
                    val mytoast = Toast(context)
                    showAccountCreationToastMsg(mytoast, requireContext(), true)
                }
                Constants.MSG_ACCOUNT_CREATED_FAILURE -> {
                    d("Account", "Failure")
                    val mytoast = Toast(context)
                    showAccountCreationToastMsg(mytoast, requireContext(), false)
                }
                Constants.MSG_SERVICE_ERROR -> {
                    d("Account", "Error in Service")
                    val mytoast = Toast(context)
                    showAccountCreationToastMsg(mytoast, requireContext(), false)
                }
                Constants.MSG_USERNAME_DUPLICATE -> {
                    // The error is set only while the username field still has text. A non-empty
                    // error keeps the create button disabled the next time it is checked.
                    if (binding.userName.text?.isNotEmpty() == true) {
                        binding.usernameLayout.error = getString(R.string.auth_username_exist)
                        isUserNameCheckOver = false
                        hideProgress()
                    }
                }
                Constants.MSG_USERNAME_AVAILABLE -> {
                    // The password is checked again because one of its rules depends on the
                    // username: the password may not contain it.
                    isUserNameCheckOver = true
                    if (binding.passwordAdult.text?.isNotEmpty() == true) {
                        passwordValidation()
                    }
                }

                Constants.MSG_EMAIL_DUPLICATE -> {
                    Log.d("Account", "Email is Duplicate")
                    // The dialog opens only for a check started by checkEmailDuplication. Clearing
                    // the flag here means a repeat of this code, with no new request behind it,
                    // shows nothing.
                    if (emailAvailableCheck) {
                        emailAvailableCheck = false
                        hideProgress()
                        val duplicateDialog = DuplicateEmailDialogFragment()
                        showDialog(this, duplicateDialog, "duplicate_email")
                    }
                }
                Constants.MSG_SEVER_ERRORS -> {
                    showDialog(
                        this, CustomPositiveBtnDialogFragment.newInstance(
                            "",
                            getString(R.string.system_error_msg)
                        ), "server_error"
                    )
                }
                Constants.MSG_TERMS_AND_POLICY_CLOSE -> {
                    // Hides the policy web view and puts the form's own title back in the toolbar.
                    binding.authWebView.gone()
                    setupToolbar(this, getString(R.string.adult_account_toolbar))
                }
                Constants.MSG_EMAIL_TEMPLATE_NOT_AVAILABLE -> {
                    d("CreateAdultAccount", "Email template not available")
                    val dialog = GenericDialog.newInstance(
                        getString(R.string.email_not_found_header),
                        getString(R.string.email_not_found_sub_header),
                        getString(R.string.email_not_found_description),
                        getString(R.string.email_not_found_button_msg)
                    )
                    // dialog is still null right after newInstance, so this block does not run at
                    // this point; the fragment's own flag makes it not cancelable.
                    dialog.isCancelable = false
                    dialog.dialog?.apply {
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                    }
                    showDialog(this, dialog, "offline_dialog")
                }

                Constants.MSG_USER_ON_OFFLINE -> {
                    d("Account", "Offline")
                    val dialog = CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.http_network_error),
                        getString(R.string.http_check_network_conn)
                    )
                    showDialog(this, dialog, "offline_dialog")
                }
                Constants.MSG_INSTITUTION_FOUND -> {
                    // Swaps in a fresh suggestion adapter built from the view model's latest
                    // institution list.
                    setInstitutionList(viewModel.getInstituteList())
                }

            }
        }
    }

    private fun setCountryCode() {
        // Reads the countries JSON from a raw resource and parses it with Gson. If the stream
        // yields no text, no adapter is set and the country pick list stays empty.
        context?.let { localContext ->
            localContext.resources?.let {
                val rawResourceStream = it.openRawResource(R.raw.countries_list)
                rawResourceStream.inputStreamToString()?.let { countriesListJson ->
                    countriesList = Gson().fromJson(countriesListJson, CountriesList::class.java)
                    countrySelectionList =
                        countriesList.createAccountCountries
                    // The prompt entry goes in at index 0 with an empty code, so the first row of
                    // the list shows the prompt text and matches no real country.
                    countrySelectionList.add(
                        0,
                        Country(
                            resources.getString(R.string.auth_country_code),
                            ""
                        )
                    )
                    val countryAdapter =
                        CountryAdapter(localContext, countrySelectionList)
                    binding.apply {
                        countrySpinnerAdult.adapter = countryAdapter
                    }
                }
            }
        }

    }


    private fun setRole() {
        // When roles are turned off, rolesList is never assigned and the role pick list gets no
        // adapter, so it never reports a selection.
        if (AuthenticationHelper.isEnabledRole()) {
            rolesList = resources.getStringArray(R.array.auth_available_roles)
            val roleAdapter = RoleAdapter(requireContext(), rolesList)
            binding.adultRoleSpinner.adapter = roleAdapter
        }
    }

    private fun setDefaultText() {
        binding.passwordLayoutAdult.helperText = getString(R.string.auth_password_rules)
        // enableCreateAccount compares the helper text colour with the error colour, so this black
        // default is what lets the button turn on at first.
        binding.passwordLayoutAdult.setHelperTextColor(ColorStateList.valueOf(Color.BLACK))
    }

    /**
     * Turns the terms sentence into tappable links. Each Annotation span with the key "policy" and
     * the value "terms_of_use" or "privacy" gets a PolicyClickableSpan over the same range, and
     * other annotations are left as plain text.
     */
    private fun setSpannableTextView() {
        if (context == null) return
        // The string resource must contain markup so that getText returns a SpannedString; a plain
        // string would make this cast throw.
        val text = getText(R.string.auth_terms_policy) as SpannedString
        val urls = text.getSpans(0, text.length, Annotation::class.java)

        val spannable = SpannableString(text)
        fun setSpan(annotation: Annotation, category: String, url: String?) {
            val clickableSpan = PolicyClickableSpan(category, url)
            spannable.setSpan(clickableSpan, text.getSpanStart(annotation), text.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        for (annotation in urls) {
            if (annotation.key == "policy") {
                when (annotation.value) {
                    "terms_of_use" -> {
                        val termsUrlCat = getString(R.string.auth_terms_of_use)
                        val termsUrl = AuthenticationHelper.getTermsOfUseUrl()
                        setSpan(annotation, termsUrlCat, termsUrl)
                    }
                    "privacy" -> {
                        val privacyCat = getString(R.string.auth_privacy_policy)
                        val privacyUrl = AuthenticationHelper.getPrivacyPolicyUrl()
                        setSpan(annotation, privacyCat, privacyUrl)
                    }
                }
            }
        }

        binding.agreeTermsText.text = spannable
        // Without LinkMovementMethod, taps on the ClickableSpan ranges would not reach their
        // onClick.
        binding.agreeTermsText.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun addTextWatchers() {
        binding.passwordAdult.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // length > 7 means at least eight characters. For "Passw0rd", all three flags
                // become true: it has 8 characters, the capital P and the digit 0.
                s?.let { password ->
                    passwordCharactersLengthRule = password.length > 7
                    passwordContainsUpperCaseCharacterRule = alphaRegex.containsMatchIn(password)
                    passwordContainsNumberRule = numRegex.containsMatchIn(password)
                    // The show-password toggle is offered only while there is text.
                    binding.passwordLayoutAdult.isPasswordVisibilityToggleEnabled =
                        password.isNotEmpty()
                    // An empty password fails the length rule, so together these conditions run
                    // passwordValidation on every edit, whether the field is empty or not.
                    if (password.isNotEmpty() || !passwordCharactersLengthRule || !passwordContainsUpperCaseCharacterRule || !passwordContainsNumberRule) {
                        passwordValidation()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The button is turned off as soon as the password is empty or breaks a rule,
                // without waiting for a focus change; s!! assumes the framework passes the
                // Editable.
                if (s!!.isEmpty() || !passwordCharactersLengthRule || !passwordContainsUpperCaseCharacterRule || !passwordContainsNumberRule) {
                    binding.createAccount.isEnabled = false
                }
                // Trimming runs after the rule flags were computed from the untrimmed text; the
                // write-back fires onTextChanged again and recomputes them.
                checkEmptySpace(s, binding.passwordAdult)
            }
        })
        binding.emailAddress.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                charSequence?.let {
                    // Checks the email live only once the confirm field has text, so the user is
                    // not shown errors before reaching that field.
                    if (binding.confirmEmailAddress.text?.isEmpty() != true) {
                        emailAddressValidation()
                        enableCreateAccount()
                    }
                }
            }
        })

        binding.confirmEmailAddress.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                charSequence?.let {
                    // Mirrors the email watcher: the confirm field is checked live only once the
                    // email field has text.
                    if (binding.emailAddress.text?.isEmpty() != true) {
                        confirmEmailAddressValidation()
                        enableCreateAccount()
                    }
                }
            }
        })

        binding.firstName.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // When an edit adds or replaces exactly one character, the same text is written
                // back and the cursor moves to the end. The watcher is removed during setText so
                // the write does not call it again. Deletions (count 0) and multi-character pastes
                // are left as they are.
                if (count == 1) {
                    binding.firstName.removeTextChangedListener(this)
                    binding.firstName.setText(s.toString())
                    binding.firstName.setSelection(binding.firstName.text!!.length)
                    binding.firstName.addTextChangedListener(this)
                }
            }
        })

        binding.lastName.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Same single-character rewrite as the first name watcher, applied to the last
                // name.
                if (count == 1) {
                    binding.lastName.removeTextChangedListener(this)
                    binding.lastName.setText(s.toString())
                    binding.lastName.setSelection(binding.lastName.text!!.length)
                    binding.lastName.addTextChangedListener(this)
                }
            }
        })

        binding.institutionAdult.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                charSequence?.let {
                    // Every non-empty edit asks the view model for matching institutions using the
                    // current text; the matches come back as MSG_INSTITUTION_FOUND.
                    if (binding.institutionAdult.text?.isEmpty() != true) {
                        viewModel.fetchInstitutionList(binding.institutionAdult.text.toString())
                        enableCreateAccount()
                    }
                }
            }
        })
    }

    /**
     * The first failed check sets the error, in this order: empty, shorter than 4 characters (so
     * "abc" fails), format, character mix. Both final branches clear the error and start an
     * availability check, so any name that passes the format checks is sent for a duplicate check.
     */
    private fun userNameValidation() {
        if (binding.userName.text?.isEmpty() == true)
            binding.usernameLayout.error = getString(R.string.auth_username_required)
        else if (binding.userName.text!!.toString().length < 4)
            binding.usernameLayout.error = getString(R.string.user_name_character_length)
        else if (!isValidUserName(binding.userName.text.toString()))
            binding.usernameLayout.error = getString(R.string.auth_user_name_validation)
        else if (!isHavingCharacterOrNumber(binding.userName.text.toString()))
            binding.usernameLayout.error = getString(R.string.auth_username_char_validation)
        else if (binding.emailAddress.text.toString() == binding.confirmEmailAddress.text.toString()
            && binding.userName.isEnabled
        ) {
            binding.usernameLayout.error = null
            checkUserNameDuplication()
        } else if (binding.userName.text?.toString()!!.isNotEmpty()) {
            binding.usernameLayout.error = null
            checkUserNameDuplication()
        }
    }

    /**
     * Checks in this order: empty, isValidPassword, contains the username, then the three rule
     * flags. Every error branch hides the error icon, tints the helper text with the error colour
     * and keeps the visibility toggle. contains is case-sensitive: with the username "sam",
     * "Sam12345" passes while "xsam1234A" is rejected.
     */
    private fun passwordValidation() {
        if (binding.passwordAdult.text?.isEmpty() == true) {
            binding.passwordLayoutAdult.error = getString(R.string.auth_password_required)
            binding.passwordLayoutAdult.setErrorIconDrawable(0)
            binding.passwordLayoutAdult.setHelperTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.textview_default_error_color)
                )
            )
            binding.passwordLayoutAdult.isPasswordVisibilityToggleEnabled = true
        } else if (!isValidPassword(binding.passwordAdult.text.toString())) {
            binding.passwordLayoutAdult.error = getString(R.string.auth_password_validation)
            binding.passwordLayoutAdult.setErrorIconDrawable(0)
            binding.passwordLayoutAdult.setHelperTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.textview_default_error_color)
                )
            )
            binding.passwordLayoutAdult.isPasswordVisibilityToggleEnabled = true
        } else if (binding.userName.text?.isEmpty() != true
            && binding.passwordAdult.text.toString().contains(binding.userName.text.toString())
        ) {
            binding.passwordLayoutAdult.error = getString(R.string.auth_password_contain_username)
            binding.passwordLayoutAdult.setErrorIconDrawable(0)
            binding.passwordLayoutAdult.setHelperTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.textview_default_error_color)
                )
            )
            binding.passwordLayoutAdult.isPasswordVisibilityToggleEnabled = true
        } else if (!passwordCharactersLengthRule || !passwordContainsUpperCaseCharacterRule || !passwordContainsNumberRule) {
            binding.passwordLayoutAdult.error = getString(R.string.auth_password_rules)
            binding.passwordLayoutAdult.setErrorIconDrawable(0)
            binding.passwordLayoutAdult.setHelperTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.textview_default_error_color)
                )
            )
            binding.passwordLayoutAdult.isPasswordVisibilityToggleEnabled = true
        } else {
            binding.passwordLayoutAdult.error = null
            // Only this branch sets the helper colour back to black, which enableCreateAccount
            // needs before it can enable the button.
            binding.passwordLayoutAdult.helperText = getString(R.string.auth_password_rules)
            binding.passwordLayoutAdult.setHelperTextColor(ColorStateList.valueOf(Color.BLACK))
        }
        enableCreateAccount()
    }

    private fun countryCodeValidation() {
        // An error is shown only when the field holds the prompt text; an empty field gets no
        // error here.
        if (binding.countryCode.text?.isEmpty() != true
            && (binding.countryCode.text.toString() == getString(R.string.auth_country_code))
        )
            binding.countryLayout.error = getString(R.string.auth_country_required)
        else {
            binding.countryLayout.error = null
        }
    }

    private fun roleValidation() {
        // Same rule as the country check, applied against the role prompt text.
        if (binding.adultRole.text?.isEmpty() != true
            && (binding.adultRole.text.toString() == getResources().getString(R.string.auth_role))
        )
            binding.adultRoleLayout.error = getString(R.string.role_is_required)
        else {
            binding.adultRoleLayout.error = null
        }
    }

    private fun setInstitutionList(instituteList: List<Organization>) {
        // Stores the organisations so that onItemClick can map a tapped position back to an id;
        // the names list is built in the same order.
        institutionList = instituteList
        val institutionNameList: ArrayList<String?> = ArrayList()
        for (index in instituteList.indices) {
            institutionNameList.add(instituteList[index].aggregateName)
        }
        val instituteArrayAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, institutionNameList)
        binding.institutionAdult.setAdapter(instituteArrayAdapter)
        instituteArrayAdapter.notifyDataSetChanged()

    }

    private fun institutionValidation() {
        // An institution is required only when the role field shows the instructor text; text that
        // is only whitespace counts as missing. The !! assumes the role field's text is never
        // null.
        if (binding.adultRole.text!!.isNotEmpty() && binding.adultRole.text.toString() == resources.getString(
                R.string.auth_role_instructor
            )
        ) {
            if (binding.institutionAdult.text.isNullOrBlank())
                binding.institutionLayoutAdult.error =
                    getString(R.string.auth_institution_validation)
            else
                binding.institutionLayoutAdult.error = null
        } else
            binding.institutionLayoutAdult.error = null
        enableCreateAccount()
    }

    private fun checkEmailDuplication() {
        // The flag is raised before the request so the observer can link the answer to this check.
        showProgress()
        emailAvailableCheck = true
        viewModel.checkEmailAvailability(binding.emailAddress.text.toString())
    }

    private fun checkUserNameDuplication() {
        // No request is sent for an empty or badly formed name; otherwise the progress dialog
        // stays up until the observer receives any code.
        if (!binding.userName.text.isNullOrEmpty() && isValidUserName(binding.userName.text.toString())
        ) {
            binding.usernameLayout.error = null
            showProgress()
            viewModel.checkUserNameAvailability(binding.userName.text.toString())
        }
    }

    private fun createAccount() {
        val editTexts = arrayOf(
            binding.firstName,
            binding.lastName,
            binding.emailAddress,
            binding.confirmEmailAddress,
            binding.userName,
            binding.passwordAdult
        )

        // Sends the request only when none of the six fields above is empty; the first empty one
        // gets the error.
        if (validField(editTexts)) {
            val firstName: String = binding.firstName.text.toString()
            val lastName: String = binding.lastName.text.toString()
            val email: String = binding.emailAddress.text.toString()
            val userName: String = binding.userName.text.toString()
            val password: String = binding.passwordAdult.text.toString()
            val countryCode: String = countryCode
            // When roles are turned off, the fixed role "self_identified_instructor" is sent in
            // place of the selection.
            val role: String = if (AuthenticationHelper.isEnabledRole()) selectedRole else "self_identified_instructor"
            val institutionID: String = selectedInstitute
            // getClientId()!! throws if the helper returns no client id.
            val aresId: String = AuthenticationHelper.getClientId()!!
            val appLanguage: String = getAppLanguage()
            val receiveMarketingMsg: Boolean = binding.cbAgreeProductOffers.isChecked
            // The arguments are positional, and the remaining constructor values are fixed
            // literals.
            val createAccountBody = CreateAccount(
                firstName, lastName, email, userName, password, countryCode, role,
                institutionID, "PanPearson", aresId, appLanguage, receiveMarketingMsg,
                false, "", false
            )
            showProgress()
            viewModel.createAccount(createAccountBody)

        }
    }

    /**
     *  checks all fields are valid or not
     */
    private fun validField(etArray: Array<TextInputEditText>): Boolean {
        // checks the all fields
        for (i in etArray.indices) {
            // Only emptiness is checked here, and the loop stops at the first empty field, so only
            // that field's index reaches showErrors.
            if (etArray[i].text.isNullOrEmpty()) {
                showErrors(i)
                return false
            }
        }
        // clears the field errors by passing -1
        showErrors(-1)
        return true
    }

    /**
     *  sets error on each field those are empty
     */
    private fun showErrors(index: Int) {
        // Every error is first reset to "", which enableCreateAccount's isNullOrEmpty checks count
        // as no error, so an index of -1 just clears them all.
        binding.firstNameLayout.error = ""
        binding.lastNameLayout.error = ""
        binding.emailLayout.error = ""
        binding.confirmEmailLayout.error = ""
        binding.usernameLayout.error = ""
        binding.passwordLayoutAdult.error = ""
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
                binding.passwordLayoutAdult.error = getString(R.string.auth_password_required)
                binding.passwordRules.setTextColor(Color.RED)
            }
            7 -> {
                countryCodeValidation()
            }
        }
    }

    private fun firstNameValidation() {
        // A name made only of spaces trims to empty and gets the "required" error, not the format
        // error.
        if ((binding.firstName.text?.trim() ?: "").isNullOrEmpty())
            binding.firstNameLayout.error = getString(R.string.auth_first_name_required)
        else if (!isValidName(binding.firstName.text.toString()))
            binding.firstNameLayout.error = getString(R.string.auth_first_name_validation)
        else if (!binding.firstName.text.toString().isHavingCharacter())
            binding.firstNameLayout.error = getString(R.string.auth_first_name_char_validation)
        else {
            binding.firstNameLayout.error = null
        }
        enableCreateAccount()
    }

    private fun lastNameValidation() {
        if (binding.lastName.text?.trim().isNullOrEmpty())
            binding.lastNameLayout.error = getString(R.string.auth_last_name_required)
        else if (!isValidName(binding.lastName.text.toString()))
            binding.lastNameLayout.error = getString(R.string.auth_last_name_validation)
        else if (!binding.lastName.text.toString().isHavingCharacter())
            binding.lastNameLayout.error = getString(R.string.auth_last_name_char_validation)
        else
            binding.lastNameLayout.error = null
        enableCreateAccount()
    }

    private fun emailAddressValidation() {
        // The trimmed empty check runs first, then the format check; a valid address clears the
        // error.
        if (binding.emailAddress.text?.trim().isNullOrEmpty())
            binding.emailLayout.error = getString(R.string.auth_email_address_required)
        else if (!isEmailValid(binding.emailAddress.text.toString()))
            binding.emailLayout.error = getString(R.string.email_error_msg)
        else
            binding.emailLayout.error = null

        // The availability request is sent whenever the field has lost focus, whatever the format
        // check above found, so typing in the field never fires requests.
        if (!binding.emailAddress.isFocused)
            checkEmailDuplication()

        // Once both emails are non-empty and equal, the username may be filled from the email and
        // the mismatch error is cleared.
        if (binding.emailAddress.text.toString().isNotEmpty() && binding.confirmEmailAddress.text.toString() == binding.emailAddress.text.toString()) {
            fillUserNameAsEmailAddress()
            binding.confirmEmailLayout.error = null
        }
        enableCreateAccount()
    }

    private fun confirmEmailAddressValidation() {
        if (binding.confirmEmailAddress.text?.trim().isNullOrEmpty())
            binding.confirmEmailLayout.error = getString(R.string.auth_confirm_email_address_required)
        else if (binding.confirmEmailAddress.text.toString() != binding.emailAddress.text.toString()) {
            // With "email as username" ticked, a mismatch empties the username and locks it, so it
            // can only be refilled from the email when the two match.
            if (binding.emailAsUsername.isChecked) {
                binding.userName.text?.clear()
                binding.userName.isEnabled = false
            }
            binding.confirmEmailLayout.error = getString(R.string.auth_email_address_does_not_match)
        } else {
            binding.confirmEmailLayout.error = null
            // fillUserNameAsEmailAddress copies the email only while the username is locked, and
            // always starts an availability check.
            fillUserNameAsEmailAddress()
        }
        enableCreateAccount()
    }

    private fun fillUserNameAsEmailAddress() {
        // A disabled username field means the email is being used as the username, so the email is
        // copied in only in that case.
        if (!binding.userName.isEnabled) {
            binding.userName.setText(binding.emailAddress.text)
        }
        checkUserNameDuplication()
    }

    private fun checkUserNameChangeListener(): CompoundButton.OnCheckedChangeListener? {
        // Unticking unlocks and empties the username and moves focus there. Ticking locks it,
        // copies the current email into it and checks that value for duplicates.
        return CompoundButton.OnCheckedChangeListener { _, isChecked ->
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
    }

    private fun checkTermsAndPOlicyChangeListener(): CompoundButton.OnCheckedChangeListener? {
        // Both checkboxes re-run the button check; only the terms box is part of its result.
        return CompoundButton.OnCheckedChangeListener { _, _ ->
            enableCreateAccount()
        }
    }
    private fun checkMarketingOptionChangeListener(): CompoundButton.OnCheckedChangeListener? {
        return CompoundButton.OnCheckedChangeListener { _, _ ->
            enableCreateAccount()
        }
    }

    /**
     * The button is on only if both names are filled; none of the six field layouts has a
     * non-empty error; the password helper text is not in the error colour; a real country is
     * shown, not the prompt; the role and institution agree; and the terms are accepted.
     */
    private fun enableCreateAccount() {
        binding.createAccount.isEnabled = binding.firstName.text?.isNotEmpty() == true
                && binding.lastName.text?.isNotEmpty() == true && binding.firstNameLayout.error.isNullOrEmpty()
                && binding.lastNameLayout.error.isNullOrEmpty()
                && binding.emailLayout.error.isNullOrEmpty() && binding.confirmEmailLayout.error.isNullOrEmpty()
                && binding.usernameLayout.error.isNullOrEmpty()
                && binding.passwordLayoutAdult.error.isNullOrEmpty()
                && binding.passwordLayoutAdult.helperTextCurrentTextColor != ContextCompat.getColor(requireContext(), R.color.textview_default_error_color)
                && binding.countryCode.text?.isNotEmpty() == true && binding.countryCode.text.toString() != getResources().getString(
            R.string.auth_country_code
        )
                && validateInstitutionRole() && binding.agreeTermsCheck.isChecked
    }

    /**
     * With roles turned off this is always true. With roles on, it is true only for an instructor
     * with institution text, or a student with none. For example, an instructor with an empty
     * institution gives false, and any other role text, the prompt included, gives false.
     */
    private fun validateInstitutionRole() = AuthenticationHelper.isEnabledRole().let {
        if (it)
            (binding.adultRole.text.toString() == getResources().getString(R.string.auth_role_instructor) && binding.institutionAdult.text.isNotEmpty()) || (binding.adultRole.text.toString() == getResources().getString(
                R.string.auth_role_student
            ) && binding.institutionAdult.text.isEmpty())
        else true
    }

    private fun showProgress() {
        // Relies on initValues having created the dialog.
        customProgressDialog.show()
    }

    private fun hideProgress() {
        // The isShowing guard makes extra calls with no dialog on screen do nothing.
        if (customProgressDialog.isShowing) customProgressDialog.dismiss()
    }

    private fun setInstituteVisibility(value: Boolean) {
        // When roles are turned off, the institution field is never shown or hidden here.
        if (!AuthenticationHelper.isEnabledRole()) return
        if (value) {
            binding.institutionLayoutAdult.error = null
            binding.institutionLayoutAdult.show()
        } else {
            // Clearing the text fires the institution watcher, which does nothing for empty text.
            binding.institutionAdult.text?.clear()
            binding.institutionLayoutAdult.gone()
        }
        enableCreateAccount()
    }

    private fun setRoleVisibility() {
        // Shows or hides the role section once, from the same switch that setRole and
        // validateInstitutionRole check.
        if (AuthenticationHelper.isEnabledRole()) {
            binding.adultRoleLayout.show()
        } else {
            binding.adultRoleLayout.gone()
        }
    }

    /**
     * Opens a policy page inside the form's web view and puts the policy name in the toolbar.
     * MSG_TERMS_AND_POLICY_LOADED is posted so the view model's state shows a page is open, and
     * the observer closes it on MSG_TERMS_AND_POLICY_CLOSE.
     */
    inner class PolicyClickableSpan(private val policyCategory: String, private val policyUrl: String?) : ClickableSpan() {
        override fun onClick(widget: View) {
            viewModel.setMessageCode(Constants.MSG_TERMS_AND_POLICY_LOADED)
            setupToolbar(this@CreateAdultAccount, policyCategory)
            binding.authWebView.clearWebViewData()
            binding.authWebView.show()
            binding.authWebView.webViewClient = AuthWebViewClient()
            binding.authWebView.settings.javaScriptEnabled = true
            binding.authWebView.settings.domStorageEnabled = true
            binding.authWebView.settings.javaScriptCanOpenWindowsAutomatically = true
            binding.authWebView.settings.pluginState = WebSettings.PluginState.ON
            binding.authWebView.settings.allowFileAccess = true
            // policyUrl!! throws if the helper returned no URL for this policy.
            binding.authWebView.loadUrl(policyUrl!!)
            // Back is used inside the web view only on key-up and only when it has history to go
            // back through; in every other case false lets the key pass on.
            binding.authWebView.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.action == KeyEvent.ACTION_UP
                    && binding.authWebView.canGoBack()
                ) {
                    binding.authWebView.goBack()
                    return@OnKeyListener true
                }
                false
            })
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes institutionList as it was stored by the most recent
        // setInstitutionList.
        selectedInstitute = institutionList[position].id
        binding.institutionLayoutAdult.error = null
    }

    inner class AuthWebViewClient : WebViewClient() {
        /**
         * The progress dialog is shown for each page load and hidden when the load finishes.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showProgress()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideProgress()
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // The base WebViewClient cancels the load on an SSL error, so the progress dialog is
            // hidden here.
            super.onReceivedSslError(view, handler, error)
            hideProgress()
        }

        /**
         * Always returns true, so the web view never follows a link on its own. mailto links open
         * an email app only if one is installed; tel links open the dialer; links containing
         * either of the two policy document names load in this web view; anything else goes to an
         * outside app, and failures are ignored. contains matches the scheme text anywhere in the
         * URL, and url!! assumes it is non-null.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url!!.contains("mailto:")) {
                if (isEmailAppsPresent(requireContext())) {
                    requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            } else if (url.contains("tel:")) {
                // A device without a dialer has no app for the link; the tap then does nothing.
                try {
                    requireContext().startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                } catch (_: ActivityNotFoundException) {
                }
            } else if (url.contains("PearsonEULA") || url.contains("PearsonPrivacyPolicy")) {
                view?.loadUrl(url)
            } else {
                try {
                    activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: Exception) {
                }
            }
            return true
        }
    }

    override fun onDestroyView() {
        // Dropping the binding lets the view hierarchy be freed; the binding getter throws if it
        // is used after this.
        super.onDestroyView()
        _binding = null
    }
}
