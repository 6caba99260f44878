/*
 * Shows a single-button dialog with a header and a description, inflated from
 * AuthOfflineModeBinding, and on confirm writes back to the activity's LoginViewModel. newInstance
 * packs the title, the message and an optional screen state into the arguments Bundle.
 * onViewCreated reads them back to fill the header and description. The button handler clears the
 * view model's message code, applies the screen state if one was given, then dismisses. The view
 * binding is held only between onCreateView and onDestroyView.
 */
package com.dratetia.auth.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.Constants
import com.dratetia.etext.databinding.AuthOfflineModeBinding

class CustomPositiveBtnDialogFragment : DialogFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep the views
     * after they are destroyed.
     */
    private var _binding: AuthOfflineModeBinding? = null

    /**
     * Throws if read outside the view lifetime, that is before onCreateView or after
     * onDestroyView.
     */
    private val binding: AuthOfflineModeBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Requests a window without a title bar before the content view is installed.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        _binding = AuthOfflineModeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or empty title leaves the layout's header text unchanged, and the same holds
        // for the message on the next line.
        arguments?.getString(TITLE)?.takeIf { it.isNotEmpty() }?.let { binding.header.text = it }
        arguments?.getString(MESSAGE)?.takeIf { it.isNotEmpty() }?.let { binding.description.text = it }

        binding.offlineOk.setOnClickListener {
            // Scoped to the activity, so this is the same LoginViewModel instance the activity and
            // its other fragments get.
            val viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
            viewModel.setMessageCode(Constants.MSG_NONE)
            // getInt returns 0 when the key is absent, so 0 means no screen change. For example,
            // newInstance(title, message) stores no screen state and setScreenState is not called,
            // and an explicit 0 is skipped the same way.
            arguments?.getInt(SCREEN_STATE)?.let { screenState ->
                if (screenState != 0) {
                    viewModel.setScreenState(screenState)
                }
            }
            // Dismisses only while the fragment is added and shown.
            if (isVisible) {
                dismiss()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"
        private const val SCREEN_STATE = "SCREEN_STATE"

        fun newInstance(
            title: String,
            message: String,
            screenState: Int? = null,
        ): CustomPositiveBtnDialogFragment {
            val args =
                Bundle().apply {
                    putString(TITLE, title)
                    putString(MESSAGE, message)
                    screenState?.let { putInt(SCREEN_STATE, it) }
                }
            return CustomPositiveBtnDialogFragment().apply {
                arguments = args
            }
        }
    }
}
