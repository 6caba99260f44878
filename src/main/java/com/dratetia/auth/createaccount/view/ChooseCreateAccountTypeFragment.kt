/*
 * Lets the user choose between creating an adult or a child account. The binding is created in
 * onCreateView and cleared in onDestroyView. Listeners are attached in onActivityCreated, after
 * the activity-scoped LoginViewModel is fetched, so a button tap always finds viewModel
 * initialised. Each tap calls the matching create method and then records the choice in the view
 * model's two flags.
 */
package com.dratetia.auth.createaccount.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.utils.setupToolbar
import com.dratetia.etext.R
import com.dratetia.etext.databinding.FragmentChooseAccountTypeBinding

class ChooseCreateAccountTypeFragment : Fragment() {

    private var _binding: FragmentChooseAccountTypeBinding? = null
    /**
     * Non-null access to the binding, valid only between onCreateView and onDestroyView; reading
     * it outside that window throws because of the !! on a null field.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentChooseAccountTypeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(this, getString(R.string.choose_Account_type))
        // Scoped to the host activity, so other fragments in the same activity get this same
        // instance and its flags.
        viewModel = ViewModelProvider(requireActivity())[LoginViewModel::class.java]
        setListeners()
    }

    private fun setListeners() {

        // Both listeners always set the two flags as opposites, so exactly one is true after a
        // tap; the flags change only after the create call has returned.
        binding.btnCreateAdultAccount.setOnClickListener {
            viewModel.createAdultAccount()
            viewModel.isAdultAccount = true
            viewModel.isChildAccount = false
        }

        binding.btnCreateChildAccount.setOnClickListener {
            viewModel.createChildAccount()
            viewModel.isAdultAccount = false
            viewModel.isChildAccount = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so no views are held after they are destroyed; binding must not be
        // read after this point.
        _binding = null
    }
}
