/*
 * Lets the user set a new password in two fields, checking it live against three rules (at least 8
 * characters, an uppercase letter, a digit) plus further checks, and enables the change button
 * only when all of them pass. Each edit runs the text watchers, which update the rule flags, trim
 * surrounding whitespace, mark the rule indicators, set or clear field errors, then recompute the
 * button's enabled state and dark-theme colours. Submitting shows a progress dialog and hands both
 * strings to the activity-scoped LoginViewModel; its message code dismisses the dialog and shows
 * the success layout, a failure toast or an offline dialog.
 */
package com.dratetia.auth.signinhelp.view

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText
import com.dratetia.auth.AuthLoginUIType
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.dialogs.CustomPositiveBtnDialogFragment
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.CustomTextWatcher
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.gone
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.auth.utils.show
import com.dratetia.auth.utils.showAccountCreationToastMsg
import com.dratetia.auth.utils.showDialog
import com.dratetia.auth.utils.isValidPassword
import com.dratetia.auth.utils.progressDialog
import com.dratetia.etext.R
import com.dratetia.etext.databinding.AuthResetPasswordBinding

/**
 * Acts as the focus listener for both password fields, so leaving either field re-runs that
 * field's validation.
 */
class PasswordResetFragment : Fragment(), View.OnFocusChangeListener {

    /**
     * Comes from the activity's ViewModelProvider, so other screens of the same activity share
     * this instance; the account info, UI type, new-password request and message codes all go
     * through it.
     */
    private lateinit var viewModel: LoginViewModel
    /**
     * Set in onCreateView; every other method reaches the views through it, so none of them may
     * run before the view exists.
     */
    private lateinit var binding: AuthResetPasswordBinding
    /**
     * The change button click and the message observer both use it, and because it is lateinit it
     * must be created before either of them fires.
     */
    private lateinit var customProgressDialog: Dialog

    /**
     * The three rule flags are written only by the new-password watcher's onTextChanged and read
     * by the rule indicators, passwordValidation and enablePasswordChange; all start false, which
     * matches the empty field.
     */
    private var passwordLengthRule: Boolean = false
    private var passwordNumberRule: Boolean = false
    private var passwordUpperCharRule: Boolean = false
    /**
     * Matches any single digit anywhere in the text, so "abcdefg1" sets passwordNumberRule.
     */
    private val numRegex: Regex = Regex("\\d")
    /**
     * Used with containsMatchIn, so it is true when any character is an ASCII capital A to Z;
     * "abcdefgh" fails and "abcDefgh" passes.
     */
    private val alphaRegex: Regex = Regex(".*[A-Z].*")

    private var prevString = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment manager adds the returned root to the
        // container.
        binding = AuthResetPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must be assigned before initializeView, which reads accountInfo and, through
        // changeButtonUI, the UI type.
        viewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]

        // Views are filled before listeners attach, and the dialog is built before the user can
        // click the button that shows it.
        initializeView()
        setListeners()
        textChangeListener()
        setObserver()
        initDialog()
    }

    /**
     * Initializing View
     * */
    private fun initializeView() {
        setupToolbar(this, getString(R.string.reset_password))

        // This name is also what passwordValidation checks for inside the new password.
        binding.txtUserName.text = viewModel.accountInfo.userName

        // All three rule indicators start as not met because the field is still empty.
        binding.passwordRule1State.isEnabled = false
        binding.passwordRule2State.isEnabled = false
        binding.passwordRule3State.isEnabled = false

        // Applies the dark-theme colours for whatever enabled state the button has in the layout.
        changeButtonUI()
    }

    private fun setListeners() {
        binding.passwordText.onFocusChangeListener = this
        binding.confirmPasswordText.onFocusChangeListener = this

        // The keyboard is hidden and the dialog shown before the request; only the message
        // observer dismisses the dialog afterwards.
        binding.changePassword.setOnClickListener {
            showProgressDialog()
            hideKeyboard(activity)
            viewModel.createNewPassword(binding.passwordText.text.toString(),binding.confirmPasswordText.text.toString())
        }

        // This button lives in the success layout that updatePasswordSuccessLayout shows; it asks
        // the shared view model to switch to the login screen.
        binding.lytSuccessfull.btnSignIn.setOnClickListener {
            viewModel.setScreenState(Constants.SCREEN_LOGIN)
        }
    }

    /**
     * Text Change Listener for validations
     * */
    private fun textChangeListener() {
        try {
            binding.passwordText.addTextChangedListener(object : CustomTextWatcher() {
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Flags are computed from the text before trimming, so "Abcdefg " (8
                    // characters with a trailing space) first sets the length rule, then
                    // afterTextChanged trims it to 7 characters and the re-entered watcher clears
                    // it again.
                    passwordNumberRule = p0?.let { numRegex.containsMatchIn(it) } == true
                    passwordUpperCharRule = p0?.let { alphaRegex.containsMatchIn(it) } == true
                    // Parsed as (length ?: 0) >= 8 because the elvis operator binds tighter than
                    // the comparison; null text counts as length 0.
                    passwordLengthRule = p0?.length ?: 0 >= 8

                    changeButtonUI()
                }

                override fun afterTextChanged(p0: Editable?) {
                    // If trimming changes the text, setText re-enters this watcher with the
                    // trimmed string; that nested pass finds nothing to trim, and this outer call
                    // then continues with flags already set from the trimmed text.
                    checkEmptySpace(p0.toString().trim(), binding.passwordText)

                    // Redraws the three rule indicators from the flags set in onTextChanged.
                    changePasswordState()

                    // Call Password validation()
                    passwordValidation()
                    // The button's enabled state is known only now, so its colours follow it here.
                    changeButtonUI()
                }
            })

            binding.confirmPasswordText.addTextChangedListener(object : CustomTextWatcher() {
                // Validates before this field's own trimming, on every keystroke, against the
                // current new password, so the mismatch error appears or clears as the user types.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    confirmPasswordValidation()
                    changeButtonUI()
                }

                override fun afterTextChanged(p0: Editable?) {
                    // A trim here triggers one more watcher pass with the trimmed text.
                    checkEmptySpace(p0.toString().trim(),binding.confirmPasswordText)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Check Empty space is available or not if it is available then it trim the space
     * */
    private fun checkEmptySpace(str: String, editText: TextInputEditText) {
        // Only leading and trailing whitespace is removed, so "Abc 1234" keeps its inner space;
        // comparing first keeps setText, which fires the watchers again, from repeating endlessly.
        if (str != editText.text.toString()) {
            editText.setText(str)
            // Puts the cursor after the trimmed text so typing continues at the end.
            editText.setSelection(str.length)
        }
    }

    /**
     * Rule 1 is length, rule 2 an uppercase letter and rule 3 a digit; each flag must go to its
     * matching indicator and label.
     */
    private fun changePasswordState() {
        changePasswordRulesState(
            binding.passwordRule1State,
            binding.passwordRule1,
            passwordLengthRule
        )

        changePasswordRulesState(
            binding.passwordRule2State,
            binding.passwordRule2,
            passwordUpperCharRule
        )

        changePasswordRulesState(
            binding.passwordRule3State,
            binding.passwordRule3,
            passwordNumberRule
        )
    }

    /**
     * Marks a password rule as met or not met
     * */
    private fun changePasswordRulesState(imageView: ImageView, textView: TextView, isEnabled: Boolean) {
        // The image's enabled flag carries met or not met, and the label turns medium weight when
        // the rule is met and regular when it is not.
        imageView.isEnabled = isEnabled
        textView.typeface = Typeface.create(if (isEnabled) "sans-serif-medium" else "sans-serif", Typeface.NORMAL)
    }

    /**
     * On Focus Change Listener Callback for validations
     * It is handling validation on focus change
     * */
    override fun onFocusChange(view: View?, isFocus: Boolean) {
        // Gaining focus does nothing; on leaving a field, only that field is validated and then
        // the button state is recomputed.
        view?.apply {
            if (!isFocus) {
                when (id) {
                    R.id.password_text -> passwordValidation()
                    R.id.confirm_password_text -> confirmPasswordValidation()
                }
                enablePasswordChange()
            }
        }
    }

    /**
     * Executes the specific UI action on basis of the messageCode
     * emitted by the view model.
     * */
    private fun setObserver() {
        // Tied to viewLifecycleOwner, so callbacks stop with the view; every code, even one not
        // handled below, dismisses the progress dialog.
        viewModel.messageCode().observe(viewLifecycleOwner, Observer { messageCode ->
            hideProgressDialog()
           when(messageCode){
               Constants.MSG_RESET_PASSWORD_SUCCESSFUL->{
                   d("Reset Password success","Failure")
                   updatePasswordSuccessLayout()
               }
               Constants.MSG_RESET_PASSWORD_FAILED->{
                   d("Reset Password failed","Failure")
                   // On failure a toast is shown and the form keeps its contents, so the user can
                   // submit again.
                   showAccountCreationToastMsg(Toast(context), requireContext(), false)
               }
               Constants.MSG_USER_ON_OFFLINE->{
                   showDialog(this,CustomPositiveBtnDialogFragment.newInstance(getString(R.string.http_network_error), getString(R.string.http_check_network_conn)),"offline_dialog")
               }
           }
        })
    }

    /**
     * It changes values for color tint, text color, backgound color on the basis of password rules validation,
     * applicable for only supported dark themes
     */
    private fun changeButtonUI() {
        // Runs only in dark mode with the Revel UI type; otherwise the button keeps its layout
        // colours and this method changes nothing.
        if (AuthenticationHelper.isDarkModeEnable() && viewModel.getAuthUIType() == AuthLoginUIType.Revel) {
            // Reads the current enabled state, so it must run after enablePasswordChange for the
            // colours to match.
            when (binding.changePassword.isEnabled) {
                true -> {
                    binding.changePassword.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.color_fffff)
                    binding.changePassword.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(), R.color.color_1c222e
                        )
                    )
                }
                false -> {
                    binding.changePassword.backgroundTintList =
                        ContextCompat.getColorStateList(requireContext(), R.color.color_4F5561)
                    binding.changePassword.setTextColor(
                        ContextCompat.getColorStateList(
                            requireContext(), R.color.color_e5e5e5
                        )
                    )
                }
            }
        }
    }

    private fun updatePasswordSuccessLayout() {
        // Shows the success layout and hides its logo; the form views are not hidden here.
        binding.lytSuccessfull.authResetPwdSuccessful.show()
        binding.lytSuccessfull.successLogo.gone()
    }

    /**
     * Handle validations for New Password
     * */
    private fun passwordValidation() {
        // Checks run in a fixed order and only the first failure's message is shown: empty,
        // isValidPassword, contains the user name, length, uppercase, digit. If isValidPassword
        // accepts "abc" and the user name is "sam", the length message is shown although uppercase
        // and digit are also missing.
        if (binding.passwordText.text?.length == 0) {
            binding.passwordContainer.error =
                getString(R.string.new_pwd_required)
            binding.passwordContainer.setErrorIconTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.error_red_color)))
            binding.passwordContainer.isPasswordVisibilityToggleEnabled = true

            // Every branch re-validates the confirm field, so its mismatch error follows changes
            // to the new password.
            checkExistingPasswordError()
        } else if (!isValidPassword(binding.passwordText.text.toString())) {
            binding.passwordContainer.error =
                getString(R.string.new_pwd_contain_spcl_character_validation)
            binding.passwordContainer.setErrorIconTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.error_red_color)))
            binding.passwordContainer.isPasswordVisibilityToggleEnabled = true
            binding.passwordContainer.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(resources.getColor(R.color.visiblity_toggle_color)))

            checkExistingPasswordError()
        } else if (binding.txtUserName.text.isNotEmpty() && binding.passwordText.text.toString()
                .contains(binding.txtUserName.text)
        ) {
            // The check is case sensitive: with user name "sam", "Xsam1234" is rejected here but
            // "XSam1234" is not.
            binding.passwordContainer.error =
                getString(R.string.new_pwd_contain_username)
            binding.passwordContainer.setErrorIconTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.error_red_color)))
            binding.passwordContainer.isPasswordVisibilityToggleEnabled = true
            binding.passwordContainer.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(resources.getColor(R.color.visiblity_toggle_color)))

            checkExistingPasswordError()
            // Recomputes the button and returns early, which has the same effect as the shared
            // call at the end.
            enablePasswordChange()
            return
        } else if (!passwordLengthRule) {
            binding.passwordContainer.error =
                getString(R.string.new_pwd_character_length_validation)
            binding.passwordContainer.setErrorIconTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.error_red_color)))
            binding.passwordContainer.isPasswordVisibilityToggleEnabled = true
            binding.passwordContainer.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(resources.getColor(R.color.visiblity_toggle_color)))

            checkExistingPasswordError()
        } else if (!passwordUpperCharRule) {
            binding.passwordContainer.error =
                getString(R.string.new_pwd_contain_character_validation)
            binding.passwordContainer.setErrorIconTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.error_red_color)))
            binding.passwordContainer.isPasswordVisibilityToggleEnabled = true
            binding.passwordContainer.setPasswordVisibilityToggleTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.visiblity_toggle_color
                    )
                )
            )

            checkExistingPasswordError()
        } else if (!passwordNumberRule) {
            binding.passwordContainer.error =
                getString(R.string.new_pwd_number_validation)
            binding.passwordContainer.setErrorIconTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.error_red_color)))
            binding.passwordContainer.isPasswordVisibilityToggleEnabled = true
            binding.passwordContainer.setPasswordVisibilityToggleTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.visiblity_toggle_color
                    )
                )
            )
            checkExistingPasswordError()
        } else if (passwordLengthRule && passwordUpperCharRule && passwordNumberRule) {
            // All rules and earlier checks pass, so the error is cleared; enablePasswordChange
            // requires it to be null.
            binding.passwordContainer.error = null
            binding.passwordContainer.isPasswordVisibilityToggleEnabled = true

            checkExistingPasswordError()
        } else {
            binding.passwordContainer.error = null
            binding.passwordContainer.isPasswordVisibilityToggleEnabled = true
            binding.passwordContainer.setPasswordVisibilityToggleTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.visiblity_toggle_color
                    )
                )
            )
            checkExistingPasswordError()
        }
        enablePasswordChange()
    }

    /**
     * Re-validates the confirm password if it has already been entered
     * */
    private fun checkExistingPasswordError() {
        // Validates only when the confirm field already has text, so an untouched confirm field
        // does not show its required error while the new password is typed.
        val isExist = binding.confirmPasswordText.text?.isNotEmpty()
        if (isExist!!) {
            confirmPasswordValidation()
        }
    }

    /**
     * Handle validations for Password and Confirm Password
     * */
    private fun confirmPasswordValidation() {
        // Empty shows the required message, differing text shows the mismatch message, and
        // matching text clears the error; the comparison is exact, so "Abcdefg1" and "abcdefg1" do
        // not match.
        if (binding.confirmPasswordText.text?.length == 0) {
            binding.confirmPasswordContainer.error =
                getString(R.string.auth_confirm_password_required)
            binding.confirmPasswordContainer.setErrorIconTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.error_red_color)))
            binding.confirmPasswordContainer.setHelperTextColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.textview_default_error_color)))
            binding.confirmPasswordContainer.isPasswordVisibilityToggleEnabled = true
            binding.confirmPasswordContainer.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.visiblity_toggle_color)))
        } else if (binding.confirmPasswordText.text.toString().isNotEmpty() && (binding.passwordText.text.toString() != binding.confirmPasswordText.text.toString())
        ) {
            binding.confirmPasswordContainer.error =
                getString(R.string.auth_confirm_pass_error)
            binding.confirmPasswordContainer.setErrorIconTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.error_red_color)))
            binding.confirmPasswordContainer.setHelperTextColor(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.textview_default_error_color)))
            binding.confirmPasswordContainer.isPasswordVisibilityToggleEnabled = true
            binding.confirmPasswordContainer.setPasswordVisibilityToggleTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                R.color.visiblity_toggle_color)))
            // Recomputes the button before returning, as the other branches do through the call at
            // the end.
            enablePasswordChange()
            return
        } else {
            binding.confirmPasswordContainer.error = null
        }
        enablePasswordChange()
    }

    /**
     * Enables change password button if all validations are passed
     * */
    private fun enablePasswordChange() {
        // Enabled only when both fields are non-empty and equal, all three rule flags are set,
        // isValidPassword accepts both, and neither container shows an error; because it reads the
        // error fields, it must run after the validations that set or clear them. With both fields
        // at "Abcdefg1" and no errors it enables, and deleting the "1" from the confirm field
        // disables it.
        binding.changePassword.isEnabled =
            (binding.passwordText.text!!.length > 0
                    && binding.confirmPasswordText.text!!.isNotEmpty()
                    && binding.passwordText.text.toString() == binding.confirmPasswordText.text.toString()
                    && passwordLengthRule
                    && passwordUpperCharRule
                    && passwordNumberRule
                    && isValidPassword(binding.passwordText.text.toString())
                    && isValidPassword(binding.confirmPasswordText.text.toString())
                    && binding.passwordContainer.error == null
                    && binding.confirmPasswordContainer.error == null)
    }

    private fun initDialog() {
        // Built once with an empty message and reused for every submit.
        customProgressDialog = requireContext().progressDialog("")
    }

    private fun showProgressDialog() {
        customProgressDialog.show()
    }

    private fun hideProgressDialog() {
        // Dismisses only when showing, so a message code that arrives with no request pending
        // leaves it alone.
        if (customProgressDialog.isShowing) customProgressDialog.dismiss()
    }
}
