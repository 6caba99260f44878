/*
 * Shows a dialog with a header, a subheader, a description and a button, whose texts come from the
 * arguments Bundle built by newInstance. onViewCreated copies each non-empty argument into its
 * view and keeps the layout's text where an argument is missing or empty. Pressing the button asks
 * the activity-scoped LoginViewModel to run its sign-in function and then dismisses. onStop also
 * dismisses, so the dialog does not outlive a stop.
 */
package com.dratetia.auth.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.etext.databinding.GenericDialogBinding

class GenericDialog : DialogFragment() {
    /**
     * Assigned in onCreateView, and reading it before then throws.
     */
    private lateinit var binding: GenericDialogBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = GenericDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // These four lines follow one rule: the layout's own text stays unless the argument is
        // present and non-empty. For example, an empty buttonText keeps the layout's button label.
        arguments?.getString(HEADER)?.takeIf { it.isNotEmpty() }?.let { binding.tvHeader.text = it }
        arguments?.getString(SUB_HEADER)?.takeIf { it.isNotEmpty() }?.let { binding.tvSubheader.text = it }
        arguments?.getString(DESCRIPTION)?.takeIf { it.isNotEmpty() }?.let { binding.tvDescription.text = it }
        arguments?.getString(BUTTON_MESSAGE)?.takeIf { it.isNotEmpty() }?.let { binding.btnOk.text = it }

        binding.btnOk.setOnClickListener {
            // Activity scope means the sign-in call reaches the view model shared with the
            // activity, not one tied to this dialog.
            val viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)
            // Sign-in is requested first and the dialog is dismissed afterwards.
            viewModel.callSignInFunction()
            dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismisses whenever the dialog stops, for example when the app goes to the background, so
        // it is not shown again on return. The state is saved by then, so the dismissal allows
        // state loss.
        dismissAllowingStateLoss()
    }

    companion object {
        private const val HEADER = "HEADER"
        private const val SUB_HEADER = "SUB_HEADER"
        private const val DESCRIPTION = "DESCRIPTION"
        private const val BUTTON_MESSAGE = "BUTTON_MESSAGE"

        /**
         * All four strings are always stored, even empty ones, and onViewCreated is what treats an
         * empty string as unset.
         */
        fun newInstance(
            header: String,
            subHeader: String,
            description: String,
            buttonText: String,
        ): GenericDialog {
            val args =
                Bundle().apply {
                    putString(HEADER, header)
                    putString(SUB_HEADER, subHeader)
                    putString(DESCRIPTION, description)
                    putString(BUTTON_MESSAGE, buttonText)
                }
            return GenericDialog().apply {
                arguments = args
            }
        }
    }
}
