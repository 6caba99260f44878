/*
 * Asks the user to pick an internal or an external user type and reports the choice to the
 * activity-scoped LoginViewModel. onViewCreated fetches the view model once and wires the two text
 * views. Each one dismisses the dialog, then passes the choice both through internalUserType and
 * by setting isInternalUser.
 */
package com.dratetia.auth.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.etext.databinding.UserTypeDialogBinding

class UserTypeDialogFragment : DialogFragment() {
    private lateinit var binding: UserTypeDialogBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = UserTypeDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Fetched once and captured by both listeners. Because it is scoped to the activity, it
        // outlives the dismissed dialog, so updates made after dismiss() still reach the
        // activity's instance.
        val viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)

        binding.tvInternal.setOnClickListener {
            dismiss()
            viewModel.internalUserType(true)
            viewModel.isInternalUser = true
        }

        binding.tvExternal.setOnClickListener {
            dismiss()
            viewModel.internalUserType(false)
            viewModel.isInternalUser = false
        }
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        /**
         * Sets no arguments, since the dialog reads none.
         */
        fun newInstance(): UserTypeDialogFragment = UserTypeDialogFragment()
    }
}
