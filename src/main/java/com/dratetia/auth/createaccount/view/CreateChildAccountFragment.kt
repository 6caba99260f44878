/*
 * Runs a sign-up form for a child account. Each field is checked when it loses focus or its text
 * changes, and LoginViewModel is asked to check whether the email and username are free, to look
 * up institutions and to create the account; the result codes it posts come back through one
 * observer. Every check writes its message onto a TextInputLayout, and enableCreateAccount reads
 * those messages back, together with the field contents, the country, the role and institution
 * pair and the terms checkbox, to decide whether the submit button is on. That makes the error
 * text the state shared between the checks and the button. Tapping a policy link in the terms text
 * opens the policy in an embedded WebView. Its client shows the same progress dialog during page
 * loads and passes mail, phone and other links to other apps.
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
import com.dratetia.auth.utils.showAccountCreationToastMsg
import com.dratetia.auth.utils.showDialog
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
import com.dratetia.etext.databinding.FragmentCreateChildAccountBinding

/**
 * The fragment is its own listener for focus changes, clicks, autocomplete item clicks and spinner
 * selections, so each of those callbacks branches on the view id to find which widget fired.
 */
class CreateChildAccountFragment : Fragment(), View.OnFocusChangeListener,
    View.OnClickListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Assigned in onCreateView and set back to null in onDestroyView; any read through binding
     * outside that window hits the non-null assertion and throws.
     */
    private var _binding: FragmentCreateChildAccountBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * Taken from the activity's ViewModelProvider, so any other fragment that asks that activity
     * for LoginViewModel gets this same instance and the same messageCode stream.
     */
    private lateinit var viewModel: LoginViewModel
    /**
     * One progress dialog serves every network request and every WebView page load. It is lateinit
     * and is created in initValues, so showProgress and hideProgress must not run before that.
     */
    private lateinit var customProgressDialog: Dialog
    /**
     * Parsed from the raw countries JSON in setCountryCode; onItemSelected reads country names and
     * codes from it by spinner position.
     */
    private lateinit var countriesList: CountriesList
    /**
     * The spinner's list: the parsed countries with a placeholder entry put in at index 0, which
     * moves every real country down by one.
     */
    private lateinit var countrySelectionList: kotlin.collections.ArrayList<Country>
    /**
     * Filled from the auth_available_roles string array only when roles are enabled; the role
     * spinner's selection callback indexes into it.
     */
    private lateinit var rolesList: Array<String>
    /**
     * Set to true when the server reports the username as free, and back to false when it reports
     * a duplicate.
     */
    private var isUserNameCheckOver = false
    private lateinit var institutionList: List<Organization>
    /**
     * True while an email availability request started here is pending. Only then does a duplicate
     * reply open the dialog, and the confirm-email focus check is skipped meanwhile.
     */
    private var emailAvailableCheck = false
    /**
     * Each password rule flag is recomputed on every edit of the password field, and
     * passwordValidation and the afterTextChanged check read them.
     */
    private var passwordCharactersLengthRule = false
    /**
     * Matches any single digit; used with contains, so a digit anywhere in the password sets the
     * number rule.
     */
    private val numRegex = "\\d".toRegex()
    private var passwordContainsNumberRule = false
    /**
     * Used with contains, so the rule holds if at least one character is in the range A to Z;
     * lowercase letters and digits alone never satisfy it.
     */
    private val alphaRegex = ".*[A-Z].*".toRegex()
    private var passwordContainsUpperCaseCharacterRule = false
    /**
     * Sent as the country in CreateAccount; it is replaced by the code of whichever country the
     * spinner reports as selected.
     */
    var countryCode = "US"
    /**
     * Stays empty until a role is picked; then it holds whatever getUserRole returns for the
     * chosen label.
     */
    private var selectedRole = ""
    /**
     * The id of the institution the user tapped. It is cleared whenever a role other than the one
     * at position 1 is chosen.
     */
    private var selectedInstitute = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = FragmentCreateChildAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Setup order matters here. viewModel is assigned before setObserver subscribes and before any
     * listener can call it, setRoleVisibility and showRole both depend on the same role switch,
     * and initValues creates the progress dialog that later callbacks show and hide.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar title is swapped for a policy name when a policy link is tapped and put back
        // to this title on MSG_TERMS_AND_POLICY_CLOSE.
        setupToolbar(this, getString(R.string.child_account_toolbar))
        viewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]
        setListeners()
        setObserver()
        addTextWatchers()
        setSpannableTextView()
        setCountryCode()
        setRoleVisibility()
        showRole()
        setDefaultText()
        initValues()
    }

    private fun initValues() {
        // The non-null assertion holds here because this runs from onActivityCreated, while the
        // fragment is attached to its activity.
        customProgressDialog = context!!.progressDialog("")
    }

    /**
     * The institution field gets both an item-click listener, which records the chosen id, and a
     * focus listener, which validates it. The country and role text fields get click listeners
     * that open their spinners.
     */
    private fun setListeners() {
        binding.etFirstName.onFocusChangeListener = this
        binding.etLastName.onFocusChangeListener = this
        binding.confirmEmailAddress.onFocusChangeListener = this
        binding.emailAddress.onFocusChangeListener = this
        binding.userName.onFocusChangeListener = this
        binding.password.onFocusChangeListener = this
        binding.institutionChild.onItemClickListener = this
        binding.institutionChild.onFocusChangeListener = this
        // Both checkbox listeners only re-run enableCreateAccount; neither checks anything by
        // itself.
        binding.cbAgreeProductOffers.setOnCheckedChangeListener(checkMarketingOptionChangeListener())
        binding.agreeTermsCheck.setOnCheckedChangeListener(checkTermsAndPOlicyChangeListener())
        binding.createAccount.setOnClickListener(this)
        binding.countryCodeSpinner.setOnClickListener(this)
        binding.countryCode.setOnClickListener(this)
        binding.countrySpinner.onItemSelectedListener = this
        binding.childRole.setOnClickListener(this)
        binding.childRoleLayout.setOnClickListener(this)
        binding.childRoleSpinner.onItemSelectedListener = this
        // Toggling email-as-username locks or unlocks the username field; see
        // checkUserNameChangeListener.
        binding.emailAsUsername.setOnCheckedChangeListener(checkUserNameChangeListener())
    }

    private fun setObserver() {
        // Observing with viewLifecycleOwner ties the subscription to this view's lifetime, so it
        // ends in onDestroyView together with the binding it uses.
        viewModel.messageCode().observe(viewLifecycleOwner, {
            // Every code closes the progress dialog, including codes that do not answer a request
            // made here, such as the terms-close code.
            hideProgress()
            // The other results an email check can end in (available, invalid, failed, offline,
            // service error) end the pending check as well.
            if (it in listOf(Constants.MSG_EMAIL_AVAILABLE, Constants.MSG_EMAIL_INVALID, Constants.MSG_EMAIL_NOT_FOUND, Constants.MSG_USER_ON_OFFLINE, Constants.MSG_SERVICE_ERROR)) emailAvailableCheck = false
            // Any code not listed below only closes the progress dialog.
            when (it) {
                Constants.MSG_EMAIL_AVAILABLE -> {
                    d("Account", "Email Available")
                }
                Constants.MSG_EMAIL_INVALID -> {
                    d("Account", "Email is Invalid")
                }
                Constants.MSG_EMAIL_NOT_FOUND -> {
                    d("Account", "Email Not Found")
                }
                // Success and failure use the same toast helper; the boolean picks the success or
                // the failure message.
                Constants.MSG_ACCOUNT_CREATED -> {
                    val toast = Toast(context)
                    showAccountCreationToastMsg(toast, requireContext(), true)
                }
                // A network failure is shown as a one-button dialog, not as a field error, so the
                // form's button state is left as it was.
                Constants.MSG_USER_ON_OFFLINE -> {
                    d("Account", "Offline")
                    val headerText = getString(R.string.http_network_error)
                    val subHeaderText = getString(R.string.http_check_network_conn)
                    val customPositiveBtnDialogFragment =
                        CustomPositiveBtnDialogFragment.newInstance(
                            headerText, subHeaderText
                        )
                    showDialog(this, customPositiveBtnDialogFragment, "offline_dialog")
                }
                Constants.MSG_ACCOUNT_CREATED_FAILURE -> {
                    d("Account", "Failure")
                    val toast = Toast(context)
                    showAccountCreationToastMsg(toast, requireContext(), false)
                }
                // The flag is cleared before the dialog opens, so a repeated duplicate code with
                // no new check does not open a second dialog.
                Constants.MSG_EMAIL_DUPLICATE -> {
                    Log.d("Account", "Email is Duplicate")
                    if (emailAvailableCheck) {
                        emailAvailableCheck = false
                        hideProgress()
                        showDialog(
                            this,
                            DuplicateEmailDialogFragment(),
                            "duplicate_email"
                        )
                    }
                }
                Constants.MSG_SERVICE_ERROR -> {
                    d("Account", "Error in Service")
                    val toast = Toast(context)
                    showAccountCreationToastMsg(toast, requireContext(), false)
                }
                // The message is only set while the field still has text, so a reply that arrives
                // after the user cleared the field leaves no stale message behind.
                Constants.MSG_USERNAME_DUPLICATE -> {
                    // Username is already taken
                    if (binding.userName.text!!.isNotEmpty()) {
                        binding.usernameLayout.error =
                            getString(R.string.auth_username_exist)
                       isUserNameCheckOver = false
                           hideProgress()
                    }

                }
                // Password validation runs again because one of its rules rejects a password that
                // contains the username, and the username may have changed since the password was
                // last checked.
                Constants.MSG_USERNAME_AVAILABLE -> {
                    isUserNameCheckOver = true
                    if (binding.password.text!!.isNotEmpty()) {
                        passwordValidation()
                    }

                }
                // Undoes what PolicyClickableSpan.onClick set up: the WebView is hidden and the
                // toolbar gets the form title back.
                Constants.MSG_TERMS_AND_POLICY_CLOSE -> {
                    binding.authWebView.gone()
                    setupToolbar(this, getString(R.string.child_account_toolbar))
                }
                // The header is empty here, so the dialog shows only the system error text.
                Constants.MSG_SEVER_ERRORS -> {
                    val fragment = CustomPositiveBtnDialogFragment.newInstance(
                        "", getString(R.string.system_error_msg)
                    )
                    showDialog(this, fragment, "server_error")
                }
                 // Results of fetchInstitutionList, which the institution field's watcher calls on
                 // each edit, become the autocomplete suggestions.
                 Constants.MSG_INSTITUTION_FOUND->{
                     setInstitutionList(viewModel.getInstituteList())
                 }
                // isCancelable is false, so the user cannot dismiss this dialog with back; only
                // its button closes it.
                Constants.MSG_EMAIL_TEMPLATE_NOT_AVAILABLE->{ d("CreateChildAccountFragm","Email template not available")
                    val dialogFragment = GenericDialog.newInstance(
                        getString(R.string.email_not_found_header),
                        getString(R.string.email_not_found_sub_header),
                        getString(R.string.email_not_found_description),
                        getString(R.string.email_not_found_button_msg)
                    )
                    dialogFragment.isCancelable = false
                    dialogFragment.dialog?.setCanceledOnTouchOutside(false)
                    showDialog(
                        this,
                        dialogFragment,
                        "offline_dialog"
                    )
                }
            }
        })
    }

    /**
     * Reads the raw countries file into a string, parses it with Gson into CountriesList and gives
     * the spinner a list with a placeholder on top. If the context or the resource read yields
     * null, the spinner gets no adapter.
     */
    private fun setCountryCode() {
        context?.let {
            it.resources?.openRawResource(R.raw.countries_list)?.inputStreamToString()?.let { jsonString ->
                countriesList = Gson().fromJson(jsonString, CountriesList::class.java)
                countrySelectionList = countriesList.createAccountCountries
                // The placeholder label is R.string.auth_country_code, the same text
                // countryCodeValidation and enableCreateAccount treat as "no country chosen".
                countrySelectionList.add(0, Country(resources.getString(R.string.auth_country_code), ""))
                val adapter = CountryAdapter(it, countrySelectionList)
                binding.countrySpinner?.adapter = adapter
            }
        }
    }

    /**
     * Black helper text means the rules are shown neutrally. enableCreateAccount blocks the button
     * while the helper text has the error color, so the color itself carries state.
     */
    private fun setDefaultText() {
        binding.passwordLayout.helperText = getString(R.string.auth_password_rules)
        binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(Color.BLACK));
    }

    /**
     * Finds the annotation spans in the terms string resource and covers each tagged range with a
     * PolicyClickableSpan, so only the tagged words react to taps.
     */
    private fun setSpannableTextView() {
        context?.let {
            // The cast needs the resource to carry markup such as annotation tags, because getText
            // returns a plain String for unstyled text and the cast would then fail.
            val text = getText(R.string.auth_terms_policy) as SpannedString
            val annotations= text.getSpans(0, text.length, Annotation::class.java)
            // SpannedString cannot be changed, so spans are added to this mutable copy, which has
            // the same text and offsets.
            val spannableString = SpannableString(text)
            // Offsets are read from the original text and applied to the copy, which is valid
            // because the copy holds identical characters.
            val setPolicySpan: (
                annotation: Annotation,
                policyCategory: String,
                policyUrl: String?
            ) -> Unit = { annotation, policyCategory, policyUrl ->
                val termsOfUsePolicy = PolicyClickableSpan(policyCategory, policyUrl)
                val spanStart = text.getSpanStart(annotation)
                val spanEnd = text.getSpanEnd(annotation)
                spannableString.setSpan(
                    termsOfUsePolicy,
                    spanStart,
                    spanEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Only annotations whose key is "policy" and whose value is terms_of_use or privacy
            // get a span; any other annotation is left as plain text.
            for (annotation in annotations) {
                if (annotation.key == "policy") {
                    when (annotation.value) {
                        "terms_of_use" -> {
                            setPolicySpan(
                                annotation,
                                getString(R.string.auth_terms_of_use),
                                AuthenticationHelper.getTermsOfUseUrl()
                            )
                        }
                        "privacy" -> {
                            setPolicySpan(
                                annotation,
                                getString(R.string.auth_privacy_policy),
                                AuthenticationHelper.getPrivacyPolicyUrl()
                            )
                        }
                    }
                }
            }
            binding.agreeTermsText.text = spannableString
            // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, and
            // the policy links would do nothing.
            binding.agreeTermsText.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun addTextWatchers() {
        binding.password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Recomputes the three rule flags on every edit. For example "Passw0rd" has length 8
            // (more than 7), contains P and contains 0, so all three are true; "pass1" fails
            // length and uppercase.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    passwordCharactersLengthRule = it.length > 7
                    passwordContainsUpperCaseCharacterRule = it.contains(alphaRegex)
                    passwordContainsNumberRule = it.contains(numRegex)
                    // The visibility toggle is turned off while the field is empty.
                    binding.passwordLayout.isPasswordVisibilityToggleEnabled = (it.isNotEmpty())
                    // With empty text the length rule is false, so this branch runs on every edit
                    // and the password message is always brought up to date.
                    if (it.isNotEmpty() ||
                        !passwordCharactersLengthRule || !passwordContainsUpperCaseCharacterRule
                        || !passwordContainsNumberRule
                    ) {
                        passwordValidation()
                    }
                }
            }

            // This only ever turns the button off, when the text is empty or a rule fails; turning
            // it on is left to enableCreateAccount.
            override fun afterTextChanged(s: Editable?) {
                if (s?.isEmpty()!! || !passwordCharactersLengthRule || !passwordContainsUpperCaseCharacterRule
                    || !passwordContainsNumberRule
                ) {
                    binding.createAccount.setEnabled(false)
                }
            }
        })
        // Validation waits until the confirm field has text, so typing the first email does not
        // flag a mismatch early. While this field has focus, emailAddressValidation does not start
        // a server check.
        binding.emailAddress.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    val text = binding.confirmEmailAddress.text
                    if (text != null && text.isEmpty()) {
                        return
                    }
                    emailAddressValidation()
                    enableCreateAccount()
                }

            }
        })
        // The mirror of the email watcher: it waits until the email field has text before
        // comparing the two.
        binding.confirmEmailAddress.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    val text = binding.emailAddress.text
                    if (text != null && text.isEmpty())
                        return
                    confirmEmailAddressValidation()
                    enableCreateAccount()
                }
            }
        })
        binding.etFirstName.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // A count of 1 means one character was inserted. Re-setting the same text with
                // this watcher removed keeps setText from calling it again in a loop, and the
                // cursor is then put back just after the inserted character.
                if (count == 1) {
                    binding.etFirstName.removeTextChangedListener(this)
                    binding.etFirstName.setText(s.toString())
                    binding.etFirstName.setSelection(start + count)
                    binding.etFirstName.addTextChangedListener(this)
                }
            }
        })
        // Same re-set as the first-name watcher above, with this watcher removed during setText.
        binding.etLastName.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (count == 1) {
                    binding.etLastName.removeTextChangedListener(this)
                    binding.etLastName.setText(s.toString())
                    binding.etLastName.setSelection(start + count)
                    binding.etLastName.addTextChangedListener(this)
                }
            }

        })

        // Every non-empty edit sends the current text to fetchInstitutionList; the matches arrive
        // later as MSG_INSTITUTION_FOUND and replace the suggestions.
        binding.institutionChild.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                     val text = binding.institutionChild.text
                    if (text != null && text.isEmpty()) {return@onTextChanged }
                    viewModel.fetchInstitutionList(binding.institutionChild.text.toString())
                    enableCreateAccount()
                }
            }
        })
    }

    /**
     * Validation runs only when a field loses focus, never when it gains it. enableCreateAccount
     * then runs after any focus loss, even for ids not listed.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        v?.let {
            if (!hasFocus) {
                when (v.id) {
                    R.id.et_first_name -> {
                        firstNameValidation()
                    }
                    R.id.et_last_name -> {
                        lastNameValidation()
                    }
                    R.id.email_address -> {
                        emailAddressValidation()
                    }
                    R.id.confirm_email_address -> {
                        // While an email availability check is pending, the confirm field is not
                        // rechecked on blur.
                        if (!emailAvailableCheck) {
                            confirmEmailAddressValidation()
                        }
                    }
                    R.id.user_name -> {
                        userNameValidation()
                    }
                    R.id.password -> {
                        passwordValidation()
                    }
                    R.id.country_code -> {
                        countryCodeValidation()
                    }
                    R.id.child_role_layout -> {
                        roleValidation()
                    }
                    R.id.institution_child -> {
                        institutionValidation()
                    }

                }
                enableCreateAccount()
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty, shorter than 4 characters,
     * isValidUserName, then isHavingCharacterOrNumber. "abc" stops at the length rule. Once these
     * checks pass, the message is cleared and the server is asked whether the name is free.
     */
    private fun userNameValidation() {
        if (binding.userName.text?.isEmpty() == true) {
            binding.usernameLayout.error = getString(R.string.auth_username_required)
        } else if (binding.userName.text!!.toString().length < 4) {
            binding.usernameLayout.error = getString(R.string.user_name_character_length)
        } else if (!isValidUserName(binding.userName.text.toString())) {
            binding.usernameLayout.error = getString(R.string.auth_user_name_validation)
        }
       else if (!isHavingCharacterOrNumber(binding.userName.text.toString())) {
            binding.usernameLayout.error = getString(R.string.auth_username_char_validation)
        }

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
     * Checks in order: empty, isValidPassword, contains the username, then the three rule flags.
     * For example, with username "kid1", the password "Akid12345" fails the username rule. Every
     * failing branch turns the helper text to the error color, which enableCreateAccount reads.
     */
    private fun passwordValidation() {
        if (binding.password.text?.isEmpty() == true) {
            binding.passwordLayout.setHelperTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(), R.color.textview_default_error_color
                    )
                )
            )
            binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
            binding.passwordLayout.error = getString(R.string.auth_password_required)
            // Passing 0 removes the error icon, leaving the end of the field for the visibility
            // toggle.
            binding.passwordLayout.setErrorIconDrawable(0);
        } else if (!isValidPassword(binding.password.text.toString())) {
            binding.passwordLayout.setHelperTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(), R.color.textview_default_error_color
                    )
                )
            )
            binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
            binding.passwordLayout.error = getString(R.string.auth_password_validation)
            binding.passwordLayout.setErrorIconDrawable(0);
        } else if (binding.userName.text?.isEmpty() != true && binding.password.text.toString()
                .contains(binding.userName.text.toString())
        ) {
            binding.passwordLayout.setHelperTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(), R.color.textview_default_error_color
                    )
                )
            )
            binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
            binding.passwordLayout.error = getString(R.string.auth_password_contain_username)
            binding.passwordLayout.setErrorIconDrawable(0)
        } else if (passwordCharactersLengthRule
            && passwordContainsUpperCaseCharacterRule
            && passwordContainsNumberRule
        ) {
            // Only this branch restores the black helper text, the one state in which
            // enableCreateAccount lets the password pass.
            binding.passwordLayout.error = null
            binding.passwordLayout.helperText = getString(R.string.auth_password_rules)
            binding.passwordLayout.setHelperTextColor(ColorStateList.valueOf(Color.BLACK));
        } else {
            binding.passwordLayout.setHelperTextColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(), R.color.textview_default_error_color
                    )
                )
            )
            binding.passwordLayout.isPasswordVisibilityToggleEnabled = true
            binding.passwordLayout.error = getString(R.string.auth_password_rules)
            binding.passwordLayout.setErrorIconDrawable(0)
        }
        // Runs for every outcome, so the button follows the password's new state at once.
        enableCreateAccount()
    }

    /**
     * Empty text counts as no error; only the placeholder label is flagged.
     */
    private fun countryCodeValidation() {
        if (binding.countryCode.text?.isEmpty() != true) {
            // This compares against R.string.auth_country_code, the placeholder label, as
            // enableCreateAccount does.
            if (binding.countryCode.text.toString() == getString(R.string.auth_country_code)) {
                binding.countryLayout.error = getString(R.string.auth_country_required)
            } else {
                binding.countryLayout.error = null
            }
        } else {
            binding.countryLayout.error = null
        }
    }

 /**
  * Same pattern as the country check, with the auth_role label as the placeholder.
  */
 private fun roleValidation(){
     if (binding.childRole?.text?.isEmpty() != true) {
         if (binding.childRole.text.toString() == resources.getString(R.string.auth_role)) {
             binding.childRoleLayout.error = getString(R.string.role_is_required)
         } else {
             binding.childRoleLayout.error = null
         }
     } else {
         binding.childRoleLayout.error = null
     }

 }

    /**
     * The flag is raised before the request, so when the reply arrives the observer knows a check
     * from here is pending.
     */
    private fun checkEmailDuplication() {
        showProgress()
        emailAvailableCheck = true
        viewModel.checkEmailAvailability(binding.emailAddress.text.toString())

    }

    /**
     * No request is sent for an empty or badly formatted name, so the server only ever sees names
     * that passed the local format rule.
     */
    private fun checkUserNameDuplication() {
        if(binding.userName.text.isNullOrEmpty() || !isValidUserName(binding.userName.text.toString())) {
            return
        }
        binding.usernameLayout.error=null
        showProgress()
        viewModel.checkUserNameAvailability(binding.userName.text.toString())
    }

    /**
     * validField must pass first: it stops at the first empty field among the six listed and marks
     * only that one. Otherwise a CreateAccount is built from the field texts and the stored
     * selections.
     */
    private fun createAccount() {
        if (!validField(
                arrayOf(
                    binding.etFirstName, binding.etLastName,
                    binding.emailAddress, binding.confirmEmailAddress, binding.userName, binding.password
                )
            )
        ) {
            return
        }

        // When roles are disabled, a fixed role value is sent in place of selectedRole. The client
        // id assertion throws if AuthenticationHelper returns null.
        val createAccount = CreateAccount(
            binding.etFirstName.text.toString(),
            binding.etLastName.text.toString(),
            binding.emailAddress.text.toString(),
            binding.userName.text.toString(),
            binding.password.text.toString(),
            countryCode,
            if (AuthenticationHelper.isEnabledRole()) selectedRole else "self_identified_instructor",
            selectedInstitute,
            "PanPearson",
            AuthenticationHelper.getClientId()!!,
            getAppLanguage(), binding.cbAgreeProductOffers.isChecked,
            false, "",true
        )
        // The result comes back through the observer, which hides the progress dialog and shows
        // the success or failure toast.
        showProgress()
        viewModel.createAccount(createAccount)

    }

    /**
     * The array index chooses which message showErrors sets. For example, with the first name
     * filled and the last name empty, index 1 is reported and false is returned. A null text
     * counts as empty.
     */
    private fun validField(fields: Array<TextInputEditText>): Boolean {
        fields.forEachIndexed { index, te ->
            if ( te.text?.isEmpty()!=false) {
                showErrors(index)
                return false
            }
        }
        // -1 matches no case, so this call only clears the six layout messages.
        showErrors(-1)
        /*If no field with error*/
        return true
    }

    /**
     * All six messages are reset before the chosen one is set, so at most one required-field
     * message shows after a submit attempt.
     */
    private fun showErrors(error: Int) {
        binding.childFirstNameLayout.error = ""
        binding.childLastNameLayout.error = ""
        binding.emailLayout.error = ""
        binding.confirmEmailLayout.error = ""
        binding.usernameLayout.error = ""
        binding.passwordLayout.error = ""
        when (error) {
            0 -> {
                binding.childFirstNameLayout.error = getString(R.string.auth_first_name_required)
                binding.etFirstName.isFocusable = true
            }
            1 -> {
                binding.childLastNameLayout.error = getString(R.string.auth_last_name_required)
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
                // Besides the required message, the separate rules label turns red.
                binding.passwordRules.setTextColor(Color.RED)
            }
           7->{
               countryCodeValidation()
           }
        }
    }

    /**
     * Trimming makes text of only spaces count as empty. Then isValidName and isHavingCharacter
     * are checked in that order.
     */
    private fun firstNameValidation() {
        if (binding?.etFirstName?.text?.trim().isNullOrEmpty()) {
            binding.childFirstNameLayout.error = getString(R.string.auth_first_name_required)
        } else if (!isValidName(binding.etFirstName.text.toString())) {
            binding.childFirstNameLayout.error = getString(R.string.auth_first_name_validation)
        } else if (!binding.etFirstName.text.toString().isHavingCharacter()) {
            binding.childFirstNameLayout.error =
                getString(R.string.auth_first_name_char_validation)
        } else {
            binding.childFirstNameLayout.error = null
        }
        enableCreateAccount()
    }

    /**
     * Same three checks as the first name, against the last-name field and its messages.
     */
    private fun lastNameValidation() {
        if (binding?.etLastName?.text?.trim().isNullOrEmpty()) {
            binding.childLastNameLayout.error = getString(R.string.auth_last_name_required)
        } else if (!isValidName(binding.etLastName.text.toString())) {
            binding.childLastNameLayout.error = getString(R.string.auth_last_name_validation)
        } else if (!binding.etLastName.text.toString().isHavingCharacter()) {
            binding.childLastNameLayout.error = getString(R.string.auth_last_name_char_validation)
        } else {
            binding.childLastNameLayout.error = null
        }
        enableCreateAccount()
    }
    /**
     * Sets the format message first. The server availability check runs only when this field is
     * not focused, which means on blur and not while the user is typing into it.
     */
    private fun emailAddressValidation() {
        if (binding?.emailAddress?.text?.trim().isNullOrEmpty()) {
            binding.emailLayout.error = getString(R.string.auth_email_address_required)

        }
        else if (!isEmailValid(binding.emailAddress.text.toString())) {
                binding.emailLayout.error = getString(R.string.email_error_msg)

        }
        else {
            binding.emailLayout.error = null
        }
        if (!binding.emailAddress.isFocused) {
            checkEmailDuplication()
        }
        // When both email fields match, the username may be filled from the email, and a mismatch
        // message left on the confirm field is cleared.
        if (binding.confirmEmailAddress.text.toString() == binding.emailAddress.text.toString()) {
            fillUserNameAsEmailAddress()
            binding.confirmEmailLayout.error = null
        }
    }

    private fun confirmEmailAddressValidation() {
        if (binding?.confirmEmailAddress?.text?.trim().isNullOrEmpty()) {
            binding.confirmEmailLayout.error = getString(R.string.auth_confirm_email_address_required)
        }
        else if (binding.confirmEmailAddress.text.toString() != binding.emailAddress.text.toString()) {
                if (binding.emailAsUsername.isChecked) {
                    binding.userName.text?.clear()
                    binding.userName.isEnabled = false
                }
                binding.confirmEmailLayout.error = getString(R.string.auth_email_address_does_not_match)
        } else {
            binding.confirmEmailLayout.error = null
            fillUserNameAsEmailAddress()
        }
    }

    /**
     * Copies the email into the username only when the username field is locked, which is how the
     * email-as-username mode shows itself; the availability check runs either way.
     */
    private fun fillUserNameAsEmailAddress(){

            if (!binding.userName.isEnabled) {
                binding.userName.setText(binding.emailAddress.text)
            }
            checkUserNameDuplication()
        }

    /**
     * The country and role text fields and their containers open their spinners' dropdowns with
     * performClick; the submit button starts createAccount.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.country_code_spinner -> {
                binding.countrySpinner.performClick()
            }
            R.id.country_code -> {
                binding.countrySpinner.performClick()
            }
            R.id.child_role_layout -> {
                binding.childRoleSpinner.performClick()
            }
            R.id.child_role -> {
                binding.childRoleSpinner.performClick()
            }
            R.id.create_account -> {
                createAccount()
            }
        }
    }

    /**
     * Unchecking unlocks the username, empties it and moves focus there. Checking locks it, copies
     * the email into it and asks the server whether it is free.
     */
    private fun checkUserNameChangeListener(): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener() { _, isChecked ->
            if (!isChecked) {
                binding.userName.isEnabled = true
                binding.userName.text?.clear()
                binding.userName.requestFocus()
                binding.usernameLayout.error=null
            } else {
                binding.userName.isEnabled = false
                binding.userName.setText(binding.emailAddress.text)
                checkUserNameDuplication()
            }
        }
    }

    /**
     * All listeners for checkBox
     * */

    private fun checkMarketingOptionChangeListener(): CompoundButton.OnCheckedChangeListener {
        // Neither checkbox is validated on its own; changing either one just re-evaluates the
        // button.
        return CompoundButton.OnCheckedChangeListener() { _, _ ->
            enableCreateAccount()
        }
    }

    private fun checkTermsAndPOlicyChangeListener(): CompoundButton.OnCheckedChangeListener {
        return CompoundButton.OnCheckedChangeListener() { _, _ ->
            enableCreateAccount()
        }
    }

    /**
     * The button is on only when both names are filled, none of the six layouts shows a message,
     * the password helper text is not the error color, a real country is chosen, the role and
     * institution pair is valid and the terms are accepted. With everything else valid but the
     * country still showing the placeholder, it stays off.
     */
    private fun enableCreateAccount() {
        binding.createAccount.isEnabled =
            binding.etFirstName.text?.isNotEmpty() == true && binding.etLastName.text?.isNotEmpty() == true
                    && binding.childFirstNameLayout.error.isNullOrEmpty() && binding.childLastNameLayout.error.isNullOrEmpty()
                    && binding.emailLayout.error.isNullOrEmpty() && binding.confirmEmailLayout.error.isNullOrEmpty()
                    && binding.usernameLayout.error.isNullOrEmpty() && binding.passwordLayout.error.isNullOrEmpty()
                    && binding.passwordLayout.helperTextCurrentTextColor != ContextCompat.getColor(
                requireContext(), R.color.textview_default_error_color
            )
                    && (binding.countryCode.text?.isNotEmpty() == true) && (binding.countryCode.text.toString() != resources.getString(
                R.string.auth_country_code
            )) && validateInstitutionRole()
                    && binding.agreeTermsCheck.isChecked
    }

    /**
     * With roles enabled, an instructor needs a non-empty institution and a student needs an empty
     * one; any other role text, including the placeholder, fails. With roles disabled this always
     * passes.
     */
    private fun validateInstitutionRole(): Boolean {
        return if (AuthenticationHelper.isEnabledRole()) {
            if (binding.childRole.text.toString() == resources.getString(R.string.auth_role_instructor))
                binding.institutionChild.text.isNotEmpty()
            else if (binding.childRole.text.toString() == resources.getString(R.string.auth_role_student))
                binding.institutionChild.text.isEmpty()
            else false
        } else
            true
    }

    // Get ArrayAdapter from List<String>
    private fun setInstitutionList(institutions: List<Organization>) {
        // The list is kept so that onItemClick can turn a tapped position back into an
        // organization id; the suggestions hold each organization's aggregateName in the same
        // order.
        institutionList = institutions
        val items: MutableList<String?> = ArrayList()
        for (i in institutions.indices) {
            items.add(institutions[i].aggregateName)
        }

        val adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1,
            items
        )
        binding.institutionChild.setAdapter(adapter)
        adapter.notifyDataSetChanged()
    }

    /**
     * Looks up the tapped position in institutionList and stores that entry's id for the
     * CreateAccount request.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedInstitute = institutionList[position].id
        binding.institutionLayoutChild.error = null
    }

    /**
     * Does nothing when roles are disabled. Hiding also clears the text, so a student, who must
     * have no institution, passes validateInstitutionRole.
     */
    private fun setInstituteVisiblity(isShow: Boolean) {
        if (!AuthenticationHelper.isEnabledRole())
            return
        if (isShow) {
            binding.institutionLayoutChild.error = null
            binding.institutionLayoutChild.show()
        } else {
            binding.institutionChild.text.clear()
            binding.institutionLayoutChild.gone()
        }
        enableCreateAccount()
    }

    /**
     * Only the instructor role requires an institution; for any other role the message is cleared.
     */
    private fun institutionValidation() {
        if (binding.childRole.text!!.isNotEmpty() && binding.childRole.text.toString() == resources.getString(
                R.string.auth_role_instructor
            )
        ) {
            if (binding.institutionChild.text.isNullOrBlank())
                binding.institutionLayoutChild.error =
                    getString(R.string.auth_institution_validation)
            else
                binding.institutionLayoutChild.error = null
        } else
            binding.institutionLayoutChild.error = null
        enableCreateAccount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so nothing here keeps the destroyed view alive; the observer was
        // tied to the same view lifecycle.
        _binding = null
    }

    /**
     * Hides the role picker entirely when roles are disabled, matching showRole, which then loads
     * no roles.
     */
    private fun setRoleVisibility() {
        if (AuthenticationHelper.isEnabledRole()) {
            binding.childRoleLayout.show()
        } else
            binding.childRoleLayout.gone()
    }

    /**
     * The parent is cast to AuthCustomSpinner, so a selection from any other kind of AdapterView
     * would throw. The country branch shows the chosen name and stores its code.
     */
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        when (val id = (parent as AuthCustomSpinner).id) {
            R.id.country_spinner -> {
                binding.countryCode?.setText(countriesList.createAccountCountries[position].countryName)
                countryCode =
                    countriesList.createAccountCountries[position].countryCode
                enableCreateAccount()
            }
            R.id.child_role_spinner -> {
                binding.childRole?.setText(rolesList[position])
                selectedRole = getContext()?.getUserRole(rolesList[position]).toString()
                // Position 1 of auth_available_roles is the one that shows the institution field;
                // every other position hides it and drops any chosen institution id.
                if (position == 1) {
                    setInstituteVisiblity(true)
                } else {
                    setInstituteVisiblity(false)
                    selectedInstitute = ""
                }
                enableCreateAccount()
            }
        }
    }
    /**
     * Clearing a selection changes nothing; the last chosen values stay.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) = Unit


    /**
     * Returns before loading roles when they are disabled, which leaves rolesList unset; the role
     * spinner then has no adapter to select from.
     */
    private fun showRole() {
        if (!AuthenticationHelper.isEnabledRole()) {
            return
        }
        rolesList = resources.getStringArray(R.array.auth_available_roles)
        val adapter = RoleAdapter(requireContext(), rolesList)
        binding.childRoleSpinner?.adapter = adapter
    }

    private fun showProgress() {
        customProgressDialog.show()
    }

    private fun hideProgress() {
        // Checking isShowing first makes repeated hide calls harmless, since every observer code
        // and every page finish calls this.
        if (customProgressDialog.isShowing) customProgressDialog.dismiss()
    }

    /**
     * A span for one policy link: a tap turns the form's WebView into a viewer for that policy's
     * URL, with the policy name as the toolbar title.
     */
    inner class PolicyClickableSpan(
        private val policyCategory: String,
        private val policyUrl: String?
    ) : ClickableSpan() {
        override fun onClick(view: View) {
            // Posting this code tells the shared view model a policy page is open;
            // MSG_TERMS_AND_POLICY_CLOSE later hides the view again.
            viewModel.setMessageCode(Constants.MSG_TERMS_AND_POLICY_LOADED)
            setupToolbar(this@CreateChildAccountFragment, policyCategory)
            binding.authWebView.show()
            // Stored web data is cleared before each load, so every policy opens fresh. The
            // non-null assertion on the URL throws if the helper gave none.
            binding.authWebView.clearWebViewData()
            binding.authWebView.webViewClient = AuthWebViewClient()
            binding.authWebView.settings.javaScriptEnabled = true
            binding.authWebView.settings.domStorageEnabled = true
            binding.authWebView.settings.javaScriptCanOpenWindowsAutomatically = true
            binding.authWebView.settings.pluginState = WebSettings.PluginState.ON
            binding.authWebView.settings.allowFileAccess = true
            binding.authWebView.loadUrl(policyUrl!!)
            // Back first walks the WebView's own history; when there is none, false is returned
            // and the key goes to normal back handling.
            binding.authWebView.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP &&
                    binding.authWebView.canGoBack()
                ) {
                    binding.authWebView.goBack()
                    return@OnKeyListener true
                }
                false
            })
        }
    }

    /**
     * Shows the progress dialog while a policy page loads and routes links away from the WebView.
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

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // The base class handles the SSL error. The progress dialog that the page start opened
            // is closed here as well.
            super.onReceivedSslError(view, handler, error)
            hideProgress()
        }

        /**
         * Always returns true, so the WebView never follows a link by itself. Only URLs naming the
         * two policy documents are reloaded in it; mailto links open only if an email app exists,
         * tel links go to the dialer and all others go to an external viewer, with start failures
         * ignored.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

            if (url!!.contains("mailto:")) {
                if (isEmailAppsPresent(requireContext()))
                    requireContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } else if (url.contains("tel:")) {
                // A device without a dialer has no app for the link; the tap then does nothing.
                try {
                    requireContext().startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                }
            } else if (url.contains("PearsonEULA") || url.contains("PearsonPrivacyPolicy")) {
                view?.loadUrl(url)
            } else {
                try {
                    activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                }
            }
            return true
        }
    }
}
