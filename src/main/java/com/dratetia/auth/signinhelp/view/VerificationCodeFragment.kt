/*
 * Shows the screen where the user enters a verification code sent to their phone. It asks the
 * shared LoginViewModel to check the code or resend it, and updates the input field from the
 * message codes the view model posts back. onActivityCreated sets things up in a fixed order: the
 * activity-scoped view model first, then the phone number, the tappable resend link, input
 * listeners, the message observer, the button colours and finally the progress dialog. Tapping
 * verify or the resend link opens the progress dialog and calls the view model. The observer
 * closes that dialog on the next message and, depending on the code, sets the field state, shows
 * an offline dialog or shows the success view.
 */
package com.dratetia.auth.signinhelp.view

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dratetia.auth.AuthLoginUIType
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.progressDialog
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showDialog
import com.dratetia.etext.R
import com.dratetia.etext.databinding.AuthInputVerificationCodeBinding

/**
 * Holds no state beyond the binding, the view model and the progress dialog; all three are
 * lateinit, so none may be read before onCreateView and onActivityCreated have run.
 */
class VerificationCodeFragment : Fragment() {

    lateinit var binding: AuthInputVerificationCodeBinding
    /**
     * Fetched through the activity's ViewModelProvider, so this fragment shares one instance with
     * anything else in the same activity; it also supplies the phone number and country code that
     * are shown and resent here.
     */
    internal lateinit var viewModel: LoginViewModel
    /**
     * Built once in initDialog; showProgressDialog and hideProgressDialog both use it, so neither
     * may run before initDialog.
     */
    private lateinit var customProgressDialog: Dialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AuthInputVerificationCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must come first, because every later setup call reads viewModel.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        showMobileNumber()
        createSpannable()
        setListeners()
        setObserver()
        changeButtonUI()
        initDialog()
    }

    private fun showMobileNumber() {
        binding.phoneNumber.setText(viewModel.phoneNumber.toString())
    }

    private fun setListeners() {
        // Touching the field clears any error or helper text; returning false lets the touch
        // continue to the text field, so focus and cursor handling still happen.
        binding.verificationCodeText.setOnTouchListener { view, event ->
            binding.verificationCodeInputLayout.error = null
            binding.verificationCodeInputLayout.helperText = null
            return@setOnTouchListener false
        }

        binding.verificationCodeText.addTextChangedListener(object : CustomTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Kotlin reads this as (s?.length ?: 0) >= 4, so null text counts as length 0; for
                // example "123" leaves the button disabled and "1234" enables it.
                binding.verifyCode.isEnabled = s?.length ?: 0 >= 4
                binding.verificationCodeInputLayout.error = null
                binding.verificationCodeInputLayout.helperText = null
                // Runs after isEnabled is set because changeButtonUI picks its colours from the
                // enabled state.
                changeButtonUI()
            }
        })

        binding.verifyCode.setOnClickListener {
            showProgressDialog()
            hideKeyboard(activity)
            // The result arrives later through messageCode, whose observer dismisses the dialog
            // opened here.
            viewModel.verifyMobileCode(binding.verificationCodeText.text.toString())
        }

        binding.verificationSuccessView.next.setOnClickListener {
            // Invalidates the account returned by getCurrentAccount before the shared screen state
            // is moved to the login screen.
            AuthenticationHelper.invalidateAccount(
                requireContext(),
                AuthenticationHelper.getCurrentAccount(),
                null,
                true
            )
            viewModel.setScreenState(Constants.SCREEN_LOGIN)
        }
    }

    private fun setObserver() {
        viewModel.messageCode().observe(viewLifecycleOwner, Observer {
            // Every posted message closes the progress dialog, including codes that fall through
            // to the empty else branch.
            hideProgressDialog()
            when (it) {

                // hide progress
                Constants.MSG_VERIFICATION_SUCCESS -> {
                    hideProgressDialog()
                }

                // new verification code sent
                Constants.MSG_RESEND_VERIFICATION_CODE_SUCCESS -> {
                    binding.verificationCodeInputLayout.helperText =
                        getString(R.string.new_verification_code_sent)
                    binding.verificationCodeInputLayout.setHelperTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.text_forget
                        )
                    )
                }

                // new verification code sent
                Constants.MSG_ADD_MOBILE_NUMBER_OTP_RESEND -> {
                    binding.verificationCodeInputLayout.helperText =
                        getString(R.string.new_verification_code_sent)
                    binding.verificationCodeInputLayout.setHelperTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.text_forget
                        )
                    )
                }

                // incorrect verification code
                Constants.MSG_INVALID_VERIFICATION_CODE -> {
                    binding.verificationCodeInputLayout.helperText = null
                    // Helper text is cleared first so only the error line shows; the box outline
                    // and the error icon are both painted in the error colour.
                    binding.verificationCodeInputLayout.error =
                        getString(R.string.verification_code_incorrect)
                    binding.verificationCodeInputLayout.setErrorIconOnClickListener { }
                    binding.verificationCodeInputLayout.setBoxStrokeErrorColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.error_red_color
                            )
                        )
                    )
                    binding.verificationCodeInputLayout.errorIconDrawable =
                        resources.getDrawable(R.drawable.ic_error_icon, null)
                    binding.verificationCodeInputLayout.setErrorIconTintList(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.error_red_color
                            )
                        )
                    )
                }

                // offline
                Constants.MSG_USER_ON_OFFLINE -> {
                    val dialog = CustomPositiveBtnDialogFragment.newInstance(
                        getString(R.string.http_network_error),
                        getString(R.string.http_check_network_conn)
                    )
                    showDialog(this@VerificationCodeFragment,
                        dialog,
                        "offline_dialog"
                    )
                }

                // too many attempts
                Constants.MSG_ADD_MOBILE_NUMBER_CODE_SUCCESS -> {
                    // Hides the whole input form and shows the success layout, whose next button
                    // is wired in setListeners.
                    binding.rootScrollerView.gone()
                    binding.verificationSuccessView.authNoVerified.show()
                }

                // code could not be sent
                Constants.MSG_OTP_CANNOT_SENT -> {
                    binding.verificationCodeInputLayout.helperText = null
                    binding.verificationCodeInputLayout.error =
                        getString(R.string.can_sent_otp)
                    binding.verificationCodeInputLayout.setErrorIconOnClickListener { }
                    // Unlike the invalid-code branch, this colour comes from resources.getColor
                    // and no icon tint is set.
                    binding.verificationCodeInputLayout.setBoxStrokeErrorColor(
                        ColorStateList.valueOf(resources.getColor(R.color.error_red_color))
                    )
                    binding.verificationCodeInputLayout.errorIconDrawable =
                        resources.getDrawable(R.drawable.ic_error_icon, null)
                }

                else -> {}
            }
        })
    }


    private fun createSpannable() {
        // When the fragment has no context, nothing is built and the description keeps its layout
        // text.
        context?.let {
            val clickSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Follows the same progress-dialog path as verify: the observer closes the
                    // dialog when the resend result arrives, and that branch shows the new-code
                    // helper text.
                    showProgressDialog()
                    viewModel.resendOTP(
                        viewModel.countryCode,
                        viewModel.phoneNumber,
                        true
                    )
                    // Clearing the field fires the text watcher, which disables verify (length 0),
                    // clears error and helper text and recolours the button.
                    binding.verificationCodeText.setText("")
                }
            }

            // getText keeps the Annotation spans stored in the string resource, whereas getString
            // would return plain text without them.
            val str = SpannedString(getText(R.string.auth_phone_num_desc))
            val out = str.getSpans(0, str.length, Annotation::class.java)
            val mSpannableString = SpannableString(str)
            // Puts a clickable, an underline and a colour span over exactly the range of one
            // annotation; all three share that start and end.
            fun spanHandle(anno: Annotation) {
                mSpannableString.setSpan(clickSpan, str.getSpanStart(anno), str.getSpanEnd(anno), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mSpannableString.setSpan(UnderlineSpan(), str.getSpanStart(anno), str.getSpanEnd(anno), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                mSpannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(),R.color.back_to_sign_in)),
                    str.getSpanStart(anno),
                    str.getSpanEnd(anno),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            for (anno in out) {
                // Only an annotation with key policy and value send_new_code becomes the resend
                // link; other annotations stay plain text, and if none match, the text has no
                // link.
                if (anno.key == "policy" && anno.value == "send_new_code") {
                    spanHandle(anno)
                }
            }

            binding.phoneNumberDesc.text = mSpannableString
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            binding.phoneNumberDesc.movementMethod =LinkMovementMethod.getInstance()
        }
    }

    private fun changeButtonUI() {
        // Only the dark-mode Revel combination is restyled; in every other case the button keeps
        // whatever colours it already has.
        if (AuthenticationHelper.isDarkModeEnable()) {
            if (viewModel.getAuthUIType() == AuthLoginUIType.Revel) {
                // Each state gets its own pair of background tint and text colour, so this must
                // run again whenever isEnabled changes.
                if (binding.verifyCode.isEnabled) {
                    binding.verifyCode.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.color_fffff)
                    binding.verifyCode.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.color_1c222e
                        )
                    )

                } else {
                    binding.verifyCode.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.color_4F5561)
                    binding.verifyCode.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.color_e5e5e5
                        )
                    )
                }
            }
        }
    }

    private fun initDialog() {
        // Created with an empty message; this one dialog is reused by every show and hide call.
        customProgressDialog = requireContext().progressDialog("")
    }

    internal fun showProgressDialog() {
        customProgressDialog.show()
    }

    private fun hideProgressDialog() {
        // The isShowing check makes repeated hides harmless, which matters because the observer
        // calls this on every message and the success branch calls it a second time.
        if (customProgressDialog.isShowing)
            customProgressDialog.dismiss()
    }
}
