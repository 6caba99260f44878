/*
 * Shows a dialog with three choices: sign in, get sign-in help, or create the account anyway. Each
 * button dismisses the dialog first. The first two then set a screen state on the activity-scoped
 * LoginViewModel, and the third only closes the dialog. onStart widens the dialog window each time
 * the dialog starts.
 */
package com.dratetia.auth.createaccount.view

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.Constants
import com.dratetia.etext.databinding.DialogDuplicateEmailLayoutBinding

class DuplicateEmailDialogFragment : DialogFragment() {
    private var _binding: DialogDuplicateEmailLayoutBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogDuplicateEmailLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! throws if the fragment is not attached to an activity; using the activity
        // scope lets the screen-state change reach whatever else observes that view model.
        viewModel = ViewModelProvider(this.activity!!)[LoginViewModel::class.java]

        binding.signInDuplicateEmail.alpha = 1f
        binding.signInDuplicateEmail.setOnClickListener {
            dismiss()
            viewModel.setScreenState(Constants.SCREEN_LOGIN)
        }
        binding.forgotUsernameOrPassword.setOnClickListener {
            dismiss()
            viewModel.setScreenState(Constants.SCREEN_SIGN_IN_HELP)
        }
        binding.createAccountAnyway.setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val displaymetrics = DisplayMetrics()
        // getMetrics fills displaymetrics in place. For example, on a 1080-pixel-wide display the
        // dialog width becomes 980 pixels.
        activity?.windowManager?.defaultDisplay?.getMetrics(displaymetrics)
        val params = dialog?.window?.attributes
        params?.width = (displaymetrics.widthPixels - 100)
        // Only the width is changed; writing the attributes back applies it to the window.
        dialog?.window?.attributes = params
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }
}
