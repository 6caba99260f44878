/*
 * A sign-up screen that takes a mobile number and a country code, then asks the activity-scoped
 * LoginViewModel to send a one-time code to it. onActivityCreated sets things up in a fixed order:
 * it loads the country list from a raw JSON resource, binds the spinner, attaches listeners and
 * the text watcher, then the observer, and finally creates the progress dialog. Choosing a spinner
 * item sets selectedCountry, which the text watcher reads each time it reformats the typed number.
 * Tapping send calls the view model and shows progress. Every message code the observer receives
 * hides that progress again, then updates the error styling or the keyboard mode.
 */
package com.dratetia.auth.createaccount.view

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.signinhelp.adapter.CountrySpinnerAdapter
import com.dratetia.auth.signinhelp.model.Country
import com.dratetia.auth.signinhelp.model.CountryCodesList
import com.dratetia.auth.utils.AuthCustomSpinner
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.formatMobileNumber
import com.dratetia.auth.utils.countDigitsPhoneNUmber
import com.dratetia.auth.utils.getPhoneNumberDigit
import com.dratetia.auth.utils.inputStreamToString
import com.dratetia.auth.utils.isOnline
import com.dratetia.auth.utils.progressDialog
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R
import com.dratetia.etext.databinding.AuthEnterMobileNumberBinding

private const val TAG = "AddMobileNoFragment"

/**
 * Handles its own clicks and the spinner's close event through the two interfaces, so onClick
 * dispatches by view id.
 */
class AddMobileNoFragment : Fragment(), View.OnClickListener,
    AuthCustomSpinner.OnSpinnerEventsListener {

    private var _binding: AuthEnterMobileNumberBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because _binding is nulled on destroy and
     * reading it after that throws.
     */
    private val binding get() = _binding!!
    /**
     * Replaced wholesale by the parsed JSON list. It stays empty if the resource cannot be opened
     * or read.
     */
    private var countriesList = arrayListOf<Country>()
    private lateinit var viewModel: LoginViewModel
    /**
     * Given a default before any listener runs, because afterTextChanged and the send click read
     * it without a check.
     */
    private lateinit var selectedCountry: Country
    /**
     * Must be initialized (initDialog) before hideProgress runs, and onDestroyView calls
     * hideProgress.
     */
    private lateinit var customProgressDialog: Dialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = AuthEnterMobileNumberBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here: setupCountryList needs the list from initializeCountryCodeList, and the
     * text watcher is attached only after setupCountryList's initial setText calls, so those calls
     * are not reformatted.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(this, getString(R.string.auth_mobile_number_tool_bar))
        // Scoped to the activity, so the same instance and message codes are shared with other
        // fragments of that activity.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        show(binding.skip)
        initializeCountryCodeList()
        setupCountryList()
        setListeners()
        addTextWatchers()
        setObserver()
        adjustPan()
        initDialog()
    }

    /**
     * Setting click listeners for views.
     */
    private fun setListeners() {

        binding.sendVerificationCode.setOnClickListener(this)
        binding.skip.setOnClickListener(this)
        binding.addNoSpinnerLayout.setOnClickListener(this)
        binding.spinnerCountryCode.setSpinnerEventsListener(this)
        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor.
        binding.phoneNumber.setOnTouchListener { _, _ ->

            updateInternationalFormatText()
            false
        }

        binding.spinnerCountryCode.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The adapter was built from countriesList, so the spinner position indexes
                    // that same list.
                    binding.txtCountryCode.text = countriesList[position].phoneCode
                    selectedCountry = countriesList[position]
                    updateEditTextWithFormat(position)
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }
    }

    /**
     * Update edittext with formats
     */
    private fun updateEditTextWithFormat(position: Int) {

        // Both branches end with an empty field. Positions above 0 switch to number input and
        // clear only the helper text, while position 0 switches to phone input and also resets the
        // error and label styling.
        if (position > 0) {
            binding.phoneNumber.keyListener =
                DigitsKeyListener.getInstance("01234456789")
            binding.phoneNumber.setRawInputType(InputType.TYPE_CLASS_NUMBER)
            binding.phoneNumber.setText("")
            binding.tvHelperTextAddNo.text = ""
        } else {
            binding.phoneNumber.keyListener =
                DigitsKeyListener.getInstance("01234456789")
            binding.phoneNumber.setRawInputType(InputType.TYPE_CLASS_PHONE)
            binding.phoneNumber.setText(
                getPhoneNumberDigit(
                    binding.phoneNumber.text.toString()
                )
            )
            binding.phoneNumber.setText("")
            updateInternationalFormatText()
        }
    }

    /**
     * Clears the error and helper text on the input layout and returns the label and helper to
     * their normal colours. The field text is cleared only when isReset is true.
     */
    private fun updateInternationalFormatText(isReset: Boolean = false) {
        binding.verificationCodeInputLayout.error = null
        binding.verificationCodeInputLayout.helperText = null
        binding.tvMobilePhoneLabel.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.hint_focused
            )
        )
        if (isReset) {
            binding.phoneNumber.setText("")
        }
        binding.tvHelperTextAddNo.text = ""
        binding.tvHelperTextAddNo.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.text_forget
            )
        )
    }

    /**
     * Checks only the inserted text (source), not what the field already holds. When that text has
     * more than 15 digits it is replaced by its first 16 characters, so a pasted 20-digit string
     * keeps 16 characters. Typing one character at a time never triggers this. The check does not
     * depend on i, and it is skipped for an empty insertion such as a deletion.
     */
    var filter: InputFilter = object : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // check characters or digits
            for (i in start until end) {
                if (countDigitsPhoneNUmber(source.toString()) > 15) { // 0-9 only MAX Length 15
                    return source.subSequence(0, 16) // returns new string
                }
            }
            return null // keeps original
        }
    }

    /**
     * Phone number edittext
     */
    private fun addTextWatchers() {
        // Assigning the array replaces every filter already on the field, so this filter is the
        // only one in effect.
        binding.phoneNumber.filters = arrayOf<InputFilter>(filter)

        binding.phoneNumber.addTextChangedListener(object : CustomTextWatcher() {
            override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Length counts every character, including any that formatMobileNumber inserts, so
                // the button turns on at 8 characters of displayed text while online.
                binding.sendVerificationCode.isEnabled =
                    binding.phoneNumber.text.toString().length >= 8 && context.isOnline()
                // Any server error shown earlier is cleared as soon as the user edits the number.
                if (!binding.verificationCodeInputLayout.error.isNullOrEmpty()) {
                    binding.verificationCodeInputLayout.error = null
                    binding.tvHelperTextAddNo.text = ""
                }
                // The listener is removed before setText and re-added afterwards; otherwise
                // setText would call afterTextChanged again and loop. The early return skips the
                // "NA" branch below, which cannot apply here anyway.
                if (binding.phoneNumber.text?.length!! >= 6 && selectedCountry.countryCode != "NA") {
                    binding.phoneNumber.removeTextChangedListener(this)
                    binding.phoneNumber.setText(
                        formatMobileNumber(
                            s.toString(),
                            selectedCountry.countryCode,
                            selectedCountry.phoneCode
                        )
                    )
                    // setText moves the cursor to the start, so this puts it back at the end of
                    // the formatted number.
                    binding.phoneNumber.setSelection(binding.phoneNumber.text?.length!!)
                    binding.phoneNumber.addTextChangedListener(this)
                    return
                }
                // For "NA" the text is written back unformatted, only to make the cursor visible
                // and move it to the end. Blank input returns early and leaves the field as it is.
                if (selectedCountry.countryCode == "NA") {
                    if (s.toString().isBlank()) {
                        return
                    }
                    binding.phoneNumber.removeTextChangedListener(this)
                    binding.phoneNumber.setCursorVisible(true)
                    binding.phoneNumber.setText(s.toString())
                    binding.phoneNumber.setSelection(binding.phoneNumber.text?.length!!)
                    binding.phoneNumber.addTextChangedListener(this)
                }
            }

            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                super.onTextChanged(s, p1, p2, p3)
                // Logging only; the count does not change the input.
                d("AddMobileNoFragment", "onTextChanged" + countDigitsPhoneNUmber(s.toString()))
            }

        })

    }

    // Initialize country code list
    private fun initializeCountryCodeList() {
        // Ensures selectedCountry is set even if the spinner never reports a selection.
        selectedCountry = Country("United States", "US", "+1")
        // If the context is null or the stream cannot be read, countriesList keeps its previous
        // (empty) value.
        val inputStream = context?.resources?.openRawResource(R.raw.countries_list_otp)
        inputStream?.inputStreamToString()?.let { json ->
            val codesList = Gson().fromJson(json, CountryCodesList::class.java)
            countriesList = codesList.countryCodesList
        }
    }

    // Setup country code spinner
    private fun setupCountryList() {
        if (context != null) {
            val adapter = CountrySpinnerAdapter(requireContext(), countriesList)
            binding.spinnerCountryCode?.adapter = adapter
            // Selects position 1 without animation, which requires at least two countries in the
            // list. updateEditTextWithFormat is called directly because the item-selected listener
            // is attached later, in setListeners.
            binding.spinnerCountryCode?.setSelection(1, false)
            updateEditTextWithFormat(1)
        }
    }

    private fun setObserver() {
        // Bound to viewLifecycleOwner, so codes arrive only while the view is started (after
        // initDialog) and the observer is removed with the view. Progress is hidden even for codes
        // that no branch handles.
        viewModel.messageCode().observe(viewLifecycleOwner) {
            hideProgress()
            when (it) {
                Constants.MSG_MOBILE_NUMBER_NOT_FOUND -> {
                    binding.verificationCodeInputLayout.error =
                        getString(R.string.auth_invalid_phone)
                    binding.tvHelperTextAddNo.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.error_red_color
                        )
                    )
                    binding.tvHelperTextAddNo.text = getString(R.string.auth_invalid_phone)
                    binding.tvHelperTextAddNo.gravity = Gravity.START
                    binding.tvMobilePhoneLabel.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.error_red_color
                        )
                    )
                }

                Constants.MSG_USER_ON_OFFLINE -> {
                    val dialog = CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.http_network_error),
                        getString(R.string.http_check_network_conn)
                    )
                    showDialog(this, dialog, "offline_dialog")
                }

                Constants.MSG_OTP_CANNOT_SENT -> {
                    binding.verificationCodeInputLayout.error =
                        getString(R.string.can_sent_otp)
                    binding.tvHelperTextAddNo.gravity = Gravity.START
                    binding.tvHelperTextAddNo.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.error_red_color
                        )
                    )
                    binding.tvHelperTextAddNo.text = getString(R.string.can_sent_otp)
                    binding.tvMobilePhoneLabel.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.error_red_color
                        )
                    )
                }
                // Restores resize mode once the code has been sent.
                Constants.MSG_ADD_MOBILE_NUMBER_OTP_SENT -> {
                    adjustScreen()
                }
            }
        }
    }

    // Handling click events
    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.send_verification_code -> {
                // Accepts 7 or more characters, a looser test than the 8 needed to enable the
                // button, so input that reaches here through the enabled button passes it.
                if (binding.phoneNumber.text.toString().isNotEmpty() &&
                    binding.phoneNumber.text.toString().length > 6
                ) {

                    // Sends the displayed text, formatting included, together with the selected
                    // country's phone code. The progress dialog stays up until the next message
                    // code arrives.
                    viewModel.sendCreateAccountOTP(
                        binding.phoneNumber.text.toString(),
                        selectedCountry.phoneCode
                    )
                    showProgress()
                } else {
                    binding.verificationCodeInputLayout.error =
                        getString(R.string.auth_invalid_phone)
                    binding.tvHelperTextAddNo.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.error_red_color
                        )
                    )
                    binding.tvHelperTextAddNo.text = getString(R.string.auth_invalid_phone)
                }
            }

            R.id.skip -> {
                // Logged-in users go straight to the dashboard. Otherwise message code 1 is posted
                // to the shared view model.
                if (AuthenticationHelper.isLoggedIn()) {
                    viewModel.navigateIntoDashboard()
                } else {
                    viewModel.setMessageCode(1)
                }
            }

            // Resets the error styling before opening the spinner, so the dropdown opens from a
            // neutral state.
            R.id.add_no_spinner_layout -> {
                updateInternationalFormatText()
                binding.spinnerCountryCode.performClick()
            }

        }
    }

    override fun onSpinnerClosed(spin: Spinner) {
        // Restores the dropdown arrow background when the list closes.
        binding.addSpinnerImage.setBackgroundResource(R.drawable.auth_drop_down_spinner)
    }

    override fun onStart() {
        super.onStart()
        adjustPan()
    }

    override fun onStop() {
        super.onStop()
        // Pan mode is set for this screen only (again on each start); resize is restored on stop
        // so other screens get the usual keyboard behaviour.
        adjustScreen()
    }

    /**
     * Pan mode shifts the window so the focused field stays above the keyboard without resizing
     * the layout.
     */
    private fun adjustPan() {
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }

    /**
     * Resize mode shrinks the window to make room for the keyboard.
     */
    private fun adjustScreen() {
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    private fun initDialog() {
        // Created once per view and reused for every send.
        customProgressDialog = requireContext().progressDialog("")
    }

    private fun showProgress() {
        customProgressDialog.show()
    }

    private fun hideProgress() {
        // Checked so hideProgress can run for any message code, and from onDestroyView, whether or
        // not the dialog is up.
        if (customProgressDialog.isShowing) {
            customProgressDialog.dismiss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Released here because the fragment can outlive its view; a progress dialog still
        // showing would hold the old activity's window.
        hideProgress()
        // Releases the view references. Any later use of binding throws.
        _binding = null
    }
}
