/*
 * Shows the confirmation dialog for declining the EULA and policy pages. It reports the choice
 * through the LoginViewModel shared with the host activity, then closes itself. Decline calls
 * declinedEulaPolicy before clearing the message code. Cancel only clears the code.
 */
package com.dratetia.auth.login.view

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.Constants
import com.dratetia.etext.databinding.AuthDialogEulapolicyBinding

class EulaPolicyDialogFragment : DialogFragment() {

    private lateinit var viewModel: LoginViewModel
    lateinit var binding: AuthDialogEulapolicyBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AuthDialogEulapolicyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model is scoped to the activity, so this dialog and EulaPolicyFragment act on the
        // same instance and the same message code.
        viewModel = ViewModelProvider(activity!!).get(LoginViewModel::class.java)
        binding.btnDecline.setOnClickListener {
            viewModel.declinedEulaPolicy()
            // Resetting to MSG_NONE stops EulaPolicyFragment's observer, which reopens this dialog
            // on MSG_DECLINE_POLICY, from acting on a stale code when it observes again.
            viewModel.setMessageCode(Constants.MSG_NONE)
            dismiss()
        }
        binding.btnCancel.setOnClickListener {
            viewModel.setMessageCode(Constants.MSG_NONE)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        // Done in onStart because the dialog window exists by then, and the width leaves 100
        // pixels of margin: on a 1080-pixel-wide screen the dialog is 980 pixels wide.
        params?.width = metrics.widthPixels - 100
        dialog?.window?.attributes = params
    }
}
