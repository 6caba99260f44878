/*
 * Drives the forgot-password screen, where the user asks for a reset either by email or by a text
 * message to a phone number. onActivityCreated wires the views in a fixed order. The
 * activity-scoped LoginViewModel receives each submission and reports the outcome back as a
 * message code, which the observer turns into field errors, a success panel or an offline dialog.
 * The reset-password configuration and AuthenticationHelper's verification flags decide which
 * input is shown, and on submit the checked radio button decides whether an email or a phone
 * request is sent. Phone input is filtered, reformatted per selected country and gated on length
 * and connectivity.
 */
package com.dratetia.auth.signinhelp.view

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Annotation
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.dratetia.auth.AuthLoginUIType
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.PasswordResetConfig
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.signinhelp.adapter.CountrySpinnerAdapter
import com.dratetia.auth.signinhelp.model.Country
import com.dratetia.auth.signinhelp.model.CountryCodesList
import com.dratetia.auth.utils.AuthCustomSpinner
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.hide
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.auth.utils.countDigitsPhoneNUmber
import com.dratetia.auth.utils.formatMobileNumber
import com.dratetia.auth.utils.getPhoneNumberDigit
import com.dratetia.auth.utils.inputStreamToString
import com.dratetia.auth.utils.isOnline
import com.dratetia.auth.utils.progressDialog
import com.dratetia.etext.R
import com.dratetia.etext.databinding.FragmentForgotPasswordBinding

private const val TAG = "SignInHelpFragment"

class SignInHelpFragment : Fragment(), View.OnClickListener,
    AuthCustomSpinner.OnSpinnerEventsListener, View.OnFocusChangeListener {

    private lateinit var binding: FragmentForgotPasswordBinding
    /**
     * Replaced, not filled, by initializeCountryCodeList, so setupCountryList must run after it or
     * the adapter keeps this empty list.
     */
    private var countriesList: ArrayList<Country> = ArrayList()
    /**
     * Set to a United States default in initializeCountryCodeList before any read. It is replaced
     * on each user spinner selection, and its codes feed both phone formatting and the OTP
     * request.
     */
    private lateinit var selectedCountry: Country
    private lateinit var viewModel: LoginViewModel
    /**
     * True after spinner position 0 is chosen; while true, the phone watcher keeps the text as
     * typed instead of formatting it by country.
     */
    private var isInternationalNumber: Boolean = false
    /**
     * Read once when the fragment is constructed. checkResetPasswordConfig compares it with the
     * PasswordResetConfig values, and any other value, null included, shows both options.
     */
    private val resetPasswordConfig: Int? =
        AuthenticationHelper.getResetPasswordCongfiguration()
    /**
     * Lets the first onItemSelected callback, the one caused by setSelection(1) in
     * setupCountryList, pass without replacing the default country or clearing the number.
     */
    private var isSpinnerinit: Boolean = true
    /**
     * Created in initDialog; showProgressDialog and hideProgressDialog throw if called before
     * that.
     */
    private lateinit var customProgressDialog: Dialog

    // Cuts the input down to 16 characters once it holds more than 15 digits
    var filter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            // Counts digits in the inserted text only, not in the field's existing content. For
            // example, pasting 17 digits counts 17, so only its first 16 characters are inserted.
            if (countDigitsPhoneNUmber(source.toString()) > 15) {
                return@InputFilter source.subSequence(0, 16)
            }
        }
        // Returning null accepts the inserted text unchanged.
        null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentForgotPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here. viewModel must exist before checkResetPasswordConfig, whose last branch
     * calls changeButtonUI. initializeCountryCodeList must come before setupCountryList.
     * handleMobileNoListener captures padding only after checkResetPasswordConfig has set it.
     * enableOrDisableVerificationMode runs last, so its choice of email or phone form wins over
     * the earlier ones.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AuthenticationActivity).binding.toolBar.loginHelpToolbar.show()
        setupToolbar(this, getString(R.string.auth_sign_in_help))
        // Scoped to the activity, so this screen shares state such as message codes, phone number
        // and account list with the other authentication screens.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        checkResetPasswordConfig()
        setListeners()
        addTextWatcher()
        setObserver()
        handleMobileNoListener()
        initializeCountryCodeList()
        setupCountryList()
        showEmailOrMobileVerification()
        // LiveData delivers to the observer only once the view lifecycle is started, which is
        // after this method, so the dialog exists before the observer's first hideProgressDialog
        // call.
        initDialog()
        enableOrDisableVerificationMode()
    }

    /**
     * Chooses between a single fixed option label and the radio group, based on
     * resetPasswordConfig. The ConstraintSet is cloned before the visibility changes and applied
     * back in the text-message branch and the default branch.
     */
    private fun checkResetPasswordConfig() {
        val set = ConstraintSet()
        set.clone(binding.constraintLayout)
        when (resetPasswordConfig) {
            PasswordResetConfig.EMAIL_ON.value -> {
                gone(binding.resetPasswordOptions)
                show(binding.resetPasswordWithoutRadioBtn, binding.optionEmailOrText)
                showMail()
                binding.subTitle.text = getString(R.string.auth_forgot_pwd_desc_email)
                binding.optionEmailOrText.text = getString(R.string.auth_email)
            }
            PasswordResetConfig.TEXT_MSG_ON.value -> {
                gone(binding.resetPasswordOptions)
                show(binding.optionEmailOrText, binding.resetPasswordWithoutRadioBtn)
                // Leaves a single space in mobileHint and sets its left padding to 30 px;
                // handleMobileNoListener, which runs later, takes this padding as its baseline.
                binding.mobileHint.setText(" ")
                binding.mobileHint.setPadding(
                    30,
                    binding.mobileHint.paddingTop,
                    binding.mobileHint.paddingRight,
                    binding.mobileHint.paddingBottom
                )
                showMobileNumber()
                set.applyTo(binding.constraintLayout)
                binding.subTitle.text = getString(R.string.auth_forgot_pwd_desc_mobile)
                binding.optionEmailOrText.text = getString(R.string.auth_reset_text_msg)
            }
            else -> {
                gone(binding.resetPasswordWithoutRadioBtn)
                show(binding.resetPasswordOptions)
                set.applyTo(binding.constraintLayout)
                binding.subTitle.text = getString(R.string.auth_forgot_pwd_desc_both)
                // With both options shown, submit starts disabled until a text watcher enables it,
                // and changeButtonUI then recolors it for the disabled state.
                binding.submitEmailPhoneNumber.isEnabled = false
                changeButtonUI()
            }
        }
    }

    private fun setListeners() {
        // Every click source goes to onClick, which tells them apart by view identity.
        binding.spinnerText?.setOnClickListener(this)
        binding.spinnerImage.setOnClickListener(this)
        binding.spinnerLayout.setOnClickListener(this)
        binding.submitEmailPhoneNumber.setOnClickListener(this)
        binding.authResetSuccess.returnToSignIn.setOnClickListener(this)
        binding.resetPasswordOptions.setOnCheckedChangeListener(checkedChangedLister)
        binding.mobileHint.onFocusChangeListener = this
        binding.phoneNumber.onFocusChangeListener = this
        binding.spinnerCountryCode.setSpinnerEventsListener(this)

        binding.spinnerCountryCode.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The first callback comes from setSelection(1) in setupCountryList rather
                    // than from the user, so it only clears the flag.
                    if (isSpinnerinit) {
                        isSpinnerinit = false
                    } else {
                        binding.spinnerText.text =
                            countriesList[position].phoneCode
                        selectedCountry =
                            countriesList[position]
                        // Picking position 0 switches to free international entry, and any other
                        // position switches to country formatting; both clear the current number.
                        updateEditTextWithFormat(position)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * On focus loss, resets the TextInputLayout hint to a space for mobileHint or to empty for the
     * phone field; gaining focus changes nothing here.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            when (v?.id) {
                R.id.mobileHint -> binding.mobileHintLayout.hint = " "
                R.id.phone_number -> binding.mobileHintLayout.hint = ""
            }
        }
    }

    /**
     * Position 0 gets a phone keyboard and no country formatting. Any other position gets a number
     * keyboard, and the text watcher formats by country from 6 characters on. Either way the field
     * ends up empty, with errors cleared and the label back to its normal color, so a country
     * change starts a fresh number.
     */
    private fun updateEditTextWithFormat(position: Int) {
        if (position > 0) {

            // The key listener limits accepted characters to digits. setRawInputType afterwards
            // changes only the keyboard type and leaves this listener in place.
            binding.phoneNumber.keyListener =
                DigitsKeyListener.getInstance("01234456789")
            binding.phoneNumber.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            binding.phoneNumber.setText(
                formatMobileNumber(
                    binding.phoneNumber.text?.toString()?.trim(),
                    selectedCountry.countryCode,
                    selectedCountry.phoneCode
                )
            )
            binding.tvHelperText.hide()
            binding.phoneNumber.setText("")
            binding.mobileHintLayout.error = null
            binding.mobileHintLayout.helperText = null
            binding.mobileHintLayout.isErrorEnabled = false
            // Padding values are pixels and match those restored in removeMobileNoError.
            binding.mobileLayout.setPadding(0, 30, 0, 15)
            binding.tvHelperText.text = ""
            binding.tvMobilePhoneLabel.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_forget
                )
            )
            isInternationalNumber = false
        } else {

            binding.phoneNumber.keyListener =
                DigitsKeyListener.getInstance("01234456789")
            binding.phoneNumber.setRawInputType(InputType.TYPE_CLASS_PHONE)
            binding.phoneNumber.setText(getPhoneNumberDigit(binding.phoneNumber.text.toString()))
            binding.phoneNumber.setText("")
            binding.mobileHintLayout.error = null
            binding.mobileHintLayout.helperText = null
            binding.mobileHintLayout.isErrorEnabled = false
            binding.mobileLayout.setPadding(0, 30, 0, 15)
            binding.tvMobilePhoneLabel.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_forget
                )
            )
            isInternationalNumber = true
        }
    }

    /**
     * Switching options clears both inputs so nothing typed in one mode remains, then shows the
     * matching form.
     */
    private val checkedChangedLister =
        RadioGroup.OnCheckedChangeListener { group, checkedId ->
            binding.emailAddress.text?.clear()
            binding.phoneNumber.text?.clear()
            when (checkedId) {
                R.id.option_email_radio -> {
                    showMail()
                }
                R.id.option_text_msg_radio -> {
                    showMobileNumber()
                }
            }
        }

    /**
     * Does nothing without a context. Selecting index 1 fires the first onItemSelected callback,
     * which isSpinnerinit absorbs.
     */
    private fun setupCountryList() {
        context?.let {
            val countrySpinnerAdapter = CountrySpinnerAdapter(it, countriesList)
            binding.spinnerCountryCode?.adapter = countrySpinnerAdapter
            binding.spinnerCountryCode?.setSelection(1)
        }
    }

    /**
     * Installs touch listeners that clear errors, then a watcher for each input. Each watcher
     * decides again whether submit is enabled, clears a shown error once the user edits, and
     * recolors the button.
     */
    private fun addTextWatcher() {
        removeEditTextError()
        binding.emailAddress.addTextChangedListener(object : CustomTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // For example, "a@b" (3 characters) keeps submit disabled and "a@bc" enables
                    // it; a null Editable leaves the state unchanged.
                    binding.submitEmailPhoneNumber.isEnabled = s.length > 3
                }
                changeButtonUI()
                val msgCodeEmail = binding.emailContainer.error
                if (msgCodeEmail != null) {
                    if (msgCodeEmail.isNotEmpty()) {
                        binding.emailContainer.error = null
                    }
                }
                // Hides the create-account link as soon as the email text changes.
                if (binding.createAccLinkText.visibility == View.VISIBLE) {
                    binding.createAccLinkText.gone()
                }
            }
        })

        // The filter runs on each insert, before the watcher sees the changed text.
        binding.phoneNumber.filters = arrayOf(filter)
        binding.phoneNumber.addTextChangedListener(object : CustomTextWatcher() {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                d("SignInHelpFragment", "onTextChanged" + countDigitsPhoneNUmber(s.toString()))
            }

            override fun afterTextChanged(s: Editable?) {
                // Needs at least 8 characters, formatting characters included, plus a connection;
                // for example, 7 characters keep submit disabled even when online.
                binding.submitEmailPhoneNumber.isEnabled = binding.phoneNumber.text.toString().length >= 8 && context.isOnline()
                val msgCodePhone = binding.mobileHintLayout.error
                if (msgCodePhone != null) {
                    if (msgCodePhone.isNotEmpty()) {
                        binding.mobileHintLayout.error = null
                    }
                }
                // Formats from 6 characters on, and only when a country is selected. The watcher
                // removes itself before setText because setText would otherwise call
                // afterTextChanged again and loop. The cursor is moved to the end because setText
                // resets it.
                if (binding.phoneNumber.text!!.length >= 6 && !isInternationalNumber) {
                    binding.phoneNumber.removeTextChangedListener(this)
                    binding.phoneNumber.setText(
                        formatMobileNumber(
                            s.toString(),
                            selectedCountry.countryCode,
                            selectedCountry.phoneCode
                        )
                    )
                    binding.phoneNumber.setSelection(binding.phoneNumber.text!!.length)
                    binding.phoneNumber.addTextChangedListener(this)
                } else {
                    if (isInternationalNumber) {
                        // Blank text returns early, which also skips changeButtonUI for this
                        // change.
                        if (s.toString().isBlank()) {
                            return
                        }
                        // Rewrites the same text so the cursor sits at the end, using the same
                        // remove, set, re-add order to avoid re-entering this watcher.
                        binding.phoneNumber.removeTextChangedListener(this)
                        binding.phoneNumber.isCursorVisible = true
                        binding.phoneNumber.setText(s.toString())
                        binding.phoneNumber.setSelection(binding.phoneNumber.text!!.length)
                        binding.phoneNumber.addTextChangedListener(this)
                    }
                }
                changeButtonUI()
            }
        })
    }

    /**
     * Each touch listener returns false, so after the error is cleared the touch still reaches the
     * field for focus and cursor placement.
     */
    private fun removeEditTextError() {
        binding.emailAddress.setOnTouchListener(View.OnTouchListener { _, _ ->
            removeEmailError()
            return@OnTouchListener false
        })
        binding.phoneNumber.setOnTouchListener(View.OnTouchListener { _, _ ->
            removeMobileNoError()
            return@OnTouchListener false
        })
        binding.mobileHint.setOnTouchListener(View.OnTouchListener { _, _ ->
            removeMobileNoError()
            return@OnTouchListener false
        })
    }

    private fun removeEmailError() {
        binding.emailContainer.error = null
        binding.emailContainer.helperText = null
        binding.emailContainer.isErrorEnabled = false
    }

    /**
     * Reverses what showNoErrorMsg and the mobile error codes set: the layout error, the helper
     * text and the red label. It also restores the padding values used elsewhere.
     */
    private fun removeMobileNoError() {
        binding.mobileHintLayout.error = null
        binding.mobileHintLayout.helperText = null
        binding.mobileHintLayout.isErrorEnabled = false
        binding.tvMobilePhoneLabel.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.text_forget
            )
        )
        binding.tvHelperText.text = ""
        binding.mobileLayout.setPadding(0, 30, 0, 15)
    }

    /**
     * Shows s as a red helper line under the phone field and turns the phone label red;
     * removeMobileNoError undoes both.
     */
    private fun showNoErrorMsg(s: String) {
        binding.tvHelperText.visibility = View.VISIBLE
        binding.tvHelperText.gravity = Gravity.START
        binding.tvHelperText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.error_red_color
            )
        )
        binding.tvHelperText.text = s
        binding.tvMobilePhoneLabel.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.error_red_color
            )
        )
    }

    private fun hideHelpertext() {
        binding.tvHelperText.hide()
    }

    /**
     * Recolors submit only in dark mode with the Revel UI type and otherwise leaves its colors
     * untouched. Call it after changing isEnabled, since it reads the current enabled state.
     */
    private fun changeButtonUI() {
        if (AuthenticationHelper.isDarkModeEnable()) {
            if (viewModel.getAuthUIType() == AuthLoginUIType.Revel) {
                if (binding.submitEmailPhoneNumber.isEnabled) {
                    binding.submitEmailPhoneNumber.backgroundTintList =
                        (ContextCompat.getColorStateList(requireContext(), R.color.color_fffff))
                    binding.submitEmailPhoneNumber.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.color_1c222e
                        )
                    )
                } else {
                    binding.submitEmailPhoneNumber.backgroundTintList =
                        (ContextCompat.getColorStateList(requireContext(), R.color.color_4F5561))
                    binding.submitEmailPhoneNumber.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.color_e5e5e5
                        )
                    )
                }
            }
        }
    }

    /**
     * Gives the success panel's return button the enabled-style colors from changeButtonUI, under
     * the same dark mode and Revel condition.
     */
    private fun changeButtonBackToSignUI() {
        if (AuthenticationHelper.isDarkModeEnable()) {
            if (viewModel.getAuthUIType() == AuthLoginUIType.Revel) {

                binding.authResetSuccess.returnToSignIn.backgroundTintList =
                    (ContextCompat.getColorStateList(requireContext(), R.color.color_fffff))
                binding.authResetSuccess.returnToSignIn.setTextColor(
                    ContextCompat.getColorStateList(
                        requireContext(),
                        R.color.color_1c222e
                    )
                )

            }
        }
    }

    /**
     * Maps each message code from the view model to the UI. Whatever the code, including codes
     * with no case, the progress dialog is hidden afterwards, so any reply ends the wait that
     * onSubmitButtonClicked started.
     */
    private fun setObserver() {
        viewModel.messageCode().observe(viewLifecycleOwner, {
            when (it) {
                Constants.MSG_EMAIL_INVALID -> {
                    binding.emailContainer.error = getString(R.string.invalid_email_msg)
                    binding.emailContainer.isErrorEnabled = true
                    binding.emailContainer.setBoxStrokeErrorColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.error_red_color
                            )
                        )
                    )
                    binding.emailContainer.setErrorIconOnClickListener {
                    }
                    binding.emailContainer.errorIconDrawable =
                        resources.getDrawable(R.drawable.ic_error_icon, null)
                    binding.emailContainer.setErrorIconTintList(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.error_red_color
                            )
                        )
                    )
                }
                Constants.MSG_EMAIL_AVAILABLE -> {
                    d("SignInHelpFragment", "Email available")
                }
                Constants.MSG_EMAIL_NOT_FOUND -> {
                    binding.emailContainer.error = getString(R.string.email_not_registered_msg)
                    binding.emailContainer.isErrorEnabled = true
                    binding.emailContainer.setBoxStrokeErrorColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.error_red_color
                            )
                        )
                    )
                    binding.emailContainer.setErrorIconOnClickListener {
                    }
                    binding.emailContainer.errorIconDrawable =
                        resources.getDrawable(R.drawable.ic_error_icon, null)
                    binding.emailContainer.setErrorIconTintList(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.error_red_color
                            )
                        )
                    )
                }
                Constants.MSG_MOBILE_NUMBER_NOT_FOUND -> {
                    binding.mobileHintLayout.error = getString(R.string.auth_invalid_phone)
                    binding.mobileHintLayout.isErrorEnabled = true
                    binding.mobileHintLayout.setBoxStrokeErrorColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.error_red_color
                            )
                        )
                    )
                    binding.mobileHintLayout.setErrorIconOnClickListener {
                    }
                    binding.mobileHintLayout.errorIconDrawable =
                        resources.getDrawable(R.drawable.ic_error_icon, null)
                    binding.mobileHintLayout.setErrorIconTintList(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.error_red_color
                            )
                        )
                    )
                    binding.mobileHint.setPadding(
                        binding.mobileHint.paddingLeft,
                        binding.mobileHint.paddingTop,
                        binding.mobileHint.paddingRight,
                        binding.mobileHint.paddingBottom
                    )
                    showNoErrorMsg(getString(R.string.auth_invalid_phone))
                }
                Constants.MSG_PHONE_NUMBER_INVALID -> {
                    d("SignInHelpFragment", "Invalid Phone")
                }
                // Swaps the form for the success panel. createSpannable reads the email field,
                // which still holds the submitted address at this point.
                Constants.MSG_SENT_PASSWORD_RESET_EMAIL_SUCCESS -> {
                    binding.authResetSuccess.authResetMailSent.show()
                    createSpannable()
                    binding.constraintLayout.gone()
                    changeButtonBackToSignUI()
                }
                // Shows a dialog with a single positive button under the tag "offline_dialog".
                Constants.MSG_USER_ON_OFFLINE -> {
                    val customDialog = CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.http_network_error),
                        getString(R.string.http_check_network_conn)
                    )
                    showDialog(this, customDialog, "offline_dialog")
                }
                // resetLayout sets the code to MSG_NONE, so this observer then receives MSG_NONE,
                // which falls to the empty case and only hides the dialog.
                Constants.MSG_SIGN_IN_HELP_BACK -> {
                    resetLayout()
                    showMail()
                }
                // Same error styling as MSG_MOBILE_NUMBER_NOT_FOUND, with the cannot-send message
                // on both the layout and the helper line.
                Constants.MSG_OTP_CANNOT_SENT -> {
                    binding.mobileHintLayout.error = resources.getString(R.string.can_sent_otp)
                    binding.mobileHintLayout.isErrorEnabled = true
                    binding.mobileHintLayout.setBoxStrokeErrorColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(requireContext(), R.color.error_red_color)
                        )
                    )
                    binding.mobileHintLayout.setErrorIconOnClickListener {}
                    binding.mobileHintLayout.errorIconDrawable =
                        resources.getDrawable(R.drawable.ic_error_icon, null)
                    binding.mobileHint.setPadding(
                        binding.mobileHint.paddingLeft,
                        binding.mobileHint.paddingTop,
                        binding.mobileHint.paddingRight,
                        binding.mobileHint.paddingBottom
                    )
                    showNoErrorMsg(getString(R.string.can_sent_otp))
                }
                else -> {
                }
            }
            hideProgressDialog()
        })
    }

    /**
     * Keeps mobileHint's text and left padding in step with phone field focus. Gaining focus puts
     * a space in mobileHint; losing focus with an empty phone field clears it. paddingLeft is
     * captured once, after checkResetPasswordConfig may have set it to 30, and both branches
     * restore that value.
     */
    private fun handleMobileNoListener() {
        val paddingLeft = binding.mobileHint.paddingLeft
        binding.phoneNumber.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                binding.mobileHint.setText(" ")
                binding.mobileHint.setPadding(
                    paddingLeft,
                    binding.mobileHint.paddingTop,
                    binding.mobileHint.paddingRight,
                    binding.mobileHint.paddingBottom
                )
            } else {
                if (binding.phoneNumber.text.toString() == "") {
                    binding.mobileHint.setText("")

                    binding.mobileHint.setPadding(
                        paddingLeft,
                        binding.mobileHint.paddingTop,
                        binding.mobileHint.paddingRight,
                        binding.mobileHint.paddingBottom
                    )
                }
            }
        }
    }

    /**
     * Sets the United States default first, so selectedCountry is initialized even when there is
     * no context or the raw resource yields no text; in those cases countriesList stays empty.
     * Gson maps the JSON into CountryCodesList, and only its list is kept.
     */
    private fun initializeCountryCodeList() {
        selectedCountry = Country("United States", "US", "+1")
        context?.let {
            it.resources.let {
                val inputStream = it.openRawResource(R.raw.countries_list_otp)
                val data: String? = inputStream.inputStreamToString()
                data?.let { value ->
                    val gson = Gson()
                    countriesList = gson.fromJson(value, CountryCodesList::class.java).countryCodesList
                }
            }
        }
    }

    /**
     * Tapping any part of the country selector flips the arrow up and opens the spinner, and
     * onSpinnerClosed flips it back.
     */
    override fun onClick(view: View?) {
        when (view) {
            binding.spinnerImage, binding.spinnerText, binding.spinnerLayout -> {
                binding.spinnerImage.setBackgroundResource(R.drawable.auth_arrow_up)
                removeMobileNoError()
                binding.spinnerCountryCode.performClick()
            }
            binding.submitEmailPhoneNumber -> {
                // Errors from the previous attempt are cleared before sending, so only the new
                // reply's error is shown.
                removeMobileNoError()
                removeEmailError()
                onSubmitButtonClicked()
            }
            // Clears the message code as well, because showEmailOrMobileVerification and a newly
            // started observer read its current value when this screen is set up again.
            binding.authResetSuccess.returnToSignIn -> {
                viewModel.setScreenState(Constants.SCREEN_LOGIN)
                viewModel.setMessageCode(Constants.MSG_NONE)
            }
        }
    }

    override fun onSpinnerClosed(spin: Spinner) {
        binding.spinnerImage.setBackgroundResource(R.drawable.auth_drop_down_spinner)
    }

    /**
     * The email radio's checked state picks the request. This also works when the radio group is
     * hidden, because showMail and showMobileNumber set those states. The dialog stays up until
     * the observer receives the next message code.
     */
    private fun onSubmitButtonClicked() {
        showProgressDialog()
        hideKeyboard(activity)
        if (binding.optionEmailRadio.isChecked) {
            viewModel.sendEmailForPasswordReset(binding.emailAddress.text.toString())
        } else {
            viewModel.sendResetPasswordOTP(
                selectedCountry.phoneCode,
                binding.phoneNumber.text.toString(),false
            )
        }
    }

    /**
     * With both flags on, shows the radio group and starts in email mode. Otherwise the group is
     * hidden and text messaging takes precedence over email; with neither flag on, the form chosen
     * earlier stays.
     */
    private fun enableOrDisableVerificationMode() {
        if (AuthenticationHelper.isEnabledEmailVerification() && AuthenticationHelper.isEnabledTextVerification()) {
            if (AuthenticationHelper.isEnabledEmailVerification() &&
                AuthenticationHelper.isEnabledTextVerification()
            ) {
                binding.resetPasswordOptions.visibility = View.VISIBLE
                showMail()
                return
            }
        } else {
            binding.resetPasswordOptions.visibility = View.GONE
        }
        if (AuthenticationHelper.isEnabledTextVerification()) {
            showMobileNumber()
            binding.subTitle.text = getString(R.string.auth_forgot_pwd_desc_mobile)

        } else if (AuthenticationHelper.isEnabledEmailVerification()) {
            showMail()
            binding.subTitle.text = getString(R.string.auth_forgot_pwd_desc_email)
        }
    }

    /**
     * Opens the phone form when the last message code says a verification code was sent or
     * re-sent; any other value, including none, gives the email form.
     */
    private fun showEmailOrMobileVerification() {
        if (viewModel.messageCode().value == Constants.MSG_SEND_VERIFICATION_CODE_SUCCESS || viewModel.messageCode().value == Constants.MSG_RESEND_VERIFICATION_CODE_SUCCESS) {
            showMobileNumber()
        } else {
            showMail()
        }
    }

    /**
     * Submit is disabled here and re-enabled by the email watcher once the text is long enough.
     * Changing the checked radio can fire checkedChangedLister, which clears both inputs. This is
     * internal so TryAgainClickableSpan can call it.
     */
    internal fun showMail() {
        binding.emailContainer.show()
        binding.phoneLayout.hide()
        hideHelpertext()
        binding.optionEmailRadio.setTypeface(null, Typeface.BOLD)
        binding.optionTextMsgRadio.setTypeface(null, Typeface.NORMAL)
        binding.emailAddress.requestFocus()
        binding.submitEmailPhoneNumber.isEnabled = false
        binding.submitEmailPhoneNumber.text = getString(R.string.auth_send_email)
        gone(binding.phoneDataCost)
        binding.spinnerImage.setBackgroundResource(
            R.drawable.auth_drop_down_spinner
        )
        binding.optionEmailRadio.isChecked = true
        binding.optionTextMsgRadio.isChecked = false
        binding.tvProvideEmailPhone.show()
        binding.tvProvideEmailPhone.text = getString(R.string.provide_your_email)
    }

    /**
     * Counterpart of showMail for the phone form. It also shows the data cost notice but leaves
     * the helper text and spinner arrow as they are.
     */
    private fun showMobileNumber() {
        binding.emailContainer.gone()
        binding.phoneLayout.show()
        binding.optionTextMsgRadio.setTypeface(null, Typeface.BOLD)
        binding.optionEmailRadio.setTypeface(null, Typeface.NORMAL)
        binding.phoneNumber.requestFocus()
        binding.submitEmailPhoneNumber.isEnabled = false
        binding.submitEmailPhoneNumber.text = getString(R.string.auth_send_verification)
        show(binding.phoneDataCost)
        binding.optionEmailRadio.isChecked = false
        binding.optionTextMsgRadio.isChecked = true
        binding.tvProvideEmailPhone.show()
        binding.tvProvideEmailPhone.text = getString(R.string.provide_your_mobile)
    }

    /**
     * Copies the submitted email into the success panel and makes the subtitle text under a
     * "policy" = "try_again" annotation clickable. getText keeps the resource's Annotation spans,
     * which getString would drop. Offsets read from html are valid in spannable because it is a
     * copy of the same text. LinkMovementMethod is what lets the ClickableSpan receive taps. Does
     * nothing without a context.
     */
    private fun createSpannable() {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                resetLayout()
                showMail()
            }
        }
        context?.let {
            binding.authResetSuccess.tvEmaildId.text = binding.emailAddress.text.toString()
            val html = SpannedString(getText(R.string.auth_email_sent_subtitle))
            val annotations = html.getSpans(0, html.length, Annotation::class.java)
            val spannable = SpannableString(html)
            // Makes the text wrapped by the "try_again" annotation clickable
            fun setTryAgainSpan(annotation: Annotation) {
                spannable.setSpan(
                    clickableSpan,
                    html.getSpanStart(annotation),
                    html.getSpanEnd(annotation),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            for (annotation in annotations) {
                if (annotation.key == "policy" && annotation.value == "try_again") {
                    setTryAgainSpan(annotation)
                }
            }
            binding.authResetSuccess.resetMessage.text = spannable
            binding.authResetSuccess.resetMessage.movementMethod =
                LinkMovementMethod.getInstance()
        }
    }

    /**
     * Empties the email form and hides the success panel; it is internal so TryAgainClickableSpan
     * can call it. Setting the code to MSG_NONE makes the observer run once more and hide any
     * progress dialog.
     */
    internal fun resetLayout() {
        binding.emailAddress.text?.clear()
        binding.emailContainer.error = ""
        binding.authResetSuccess.authResetMailSent.gone()
        binding.constraintLayout.show()
        viewModel.setMessageCode(Constants.MSG_NONE) //Store initial state of errorCode to empty
    }

    /**
     * Resets on every stop, so coming back to this screen starts from an empty email form rather
     * than the success panel.
     */
    override fun onStop() {
        super.onStop()
        resetLayout()
        showMail()
    }

    private fun initDialog() {
        customProgressDialog = requireContext().progressDialog("")
    }

    private fun showProgressDialog() {
        customProgressDialog.show()
    }

    private fun hideProgressDialog() {
        // The isShowing check means dismiss is called only for an open dialog, for example not
        // when MSG_NONE arrives from resetLayout.
        if (customProgressDialog.isShowing) {
            customProgressDialog.dismiss()
        }
    }
}
