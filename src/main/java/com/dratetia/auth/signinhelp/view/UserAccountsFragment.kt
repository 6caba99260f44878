/*
 * Lists the accounts that the password-reset lookup found for a phone number and lets the user
 * pick one. On creation it reads the account list and phone number from the activity-scoped
 * LoginViewModel. Choosing an account stores it back on the view model and sets the screen state
 * to password reset, while the sign-in link sets it to login.
 */
package com.dratetia.auth.signinhelp.view

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.dratetia.auth.createaccount.model.AccountInfos
import com.dratetia.auth.createaccount.model.ResetPasswordResponse
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.signinhelp.adapter.AccountListAdapter
import com.dratetia.auth.utils.Constants
import com.dratetia.etext.R
import com.dratetia.etext.databinding.AuthUserAccountsFragmentBinding

class UserAccountsFragment : Fragment() {
    internal lateinit var viewModel: LoginViewModel
    private lateinit var binding: AuthUserAccountsFragmentBinding
    private lateinit var resetPasswordInfo: ResetPasswordResponse
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = AuthUserAccountsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * initializeView must run first, because the other two steps read viewModel and
     * resetPasswordInfo, which it sets.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeView()
        formatPhoneNumber()
        populateAccountList()
    }

    private fun initializeView() {
        // Keeps this fragment instance across configuration changes instead of recreating it.
        retainInstance = true
        viewModel = ViewModelProvider(
            requireActivity()
        ).get(LoginViewModel::class.java)
        // Taken once, here; the adapter is built from this response's accountInfos.
        resetPasswordInfo = viewModel.getAccountList()
        binding.txtSignIn.paintFlags = binding.txtSignIn.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.txtSignIn.setOnClickListener { viewModel.setScreenState(Constants.SCREEN_LOGIN) }

    }

    private fun formatPhoneNumber() {
        val phone = viewModel.phoneNumber.toString()
        // The phone number fills the resource's format argument. If the fragment has no activity,
        // the text is set to null and shows empty.
        binding.txtDescription.text =
            activity?.resources?.getString(R.string.auth_reset_account_desc, phone)
    }

    /**
     * Skipped without a context; each row tap hands its AccountInfos to onClick.
     */
    private fun populateAccountList() {
        context?.let {
            binding.rlvAccount.layoutManager = LinearLayoutManager(it)
            binding.rlvAccount.adapter = object :
                AccountListAdapter(resetPasswordInfo.accountInfos, it) {
                override fun onClick(accountInfo: AccountInfos) {
                    viewModel.accountInfo = accountInfo
                    viewModel.setScreenState(Constants.SCREEN_PASSWORD_RESET)
                }
            }
        }
    }
}
