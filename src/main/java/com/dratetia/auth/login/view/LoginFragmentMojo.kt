/*
 * Adds a sign-up button and a Google sign-in row to the shared login screen, after the base setup
 * has run. The Google row logs an analytics event and then opens the provider page through
 * openWebSignIn, whose page handler does the token exchange.
 */
package com.dratetia.auth.login.view

import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.SpannedString
import android.view.View
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.analytics.googleSignInClickEvent
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.utils.gone
import com.dratetia.etext.databinding.AuthLoginMojoFragmentBinding

/**
 * Login screen of AuthLoginUIType Mojo: a sign-up button, which offers an adult or a child account,
 * besides the create-account link, and the terms link through TermsOfServicesClick.
 */
class LoginFragmentMojo : BaseLoginFragment<AuthLoginMojoFragmentBinding>(AuthLoginMojoFragmentBinding::inflate, {
    LoginViews(
        etUsername, etPassword, passwordVisibilityToggle, signInEnable, tvSignInErrorMsg,
        progressBar.authProgressBar, tvSignInHelp, tvCreateAccount, tvAgreeTermsOfUse, authLoginWebViewMojo,
        environmentSelectionSpinner
    )
}) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first: it sets binding, login and viewModel, which the listeners below use.
        super.onViewCreated(view, savedInstanceState)
        // With chooseType true, the user picks an adult or a child account before the form, unless
        // sign-up is handled externally.
        binding.signUpEnable.setOnClickListener { createAccount(chooseType = true) }
        if (!AuthenticationHelper.isGoogleSignInEnabled()) gone(binding.googleLayout, binding.orLayout)
        binding.googleLayout.setOnClickListener {
            viewModel.updateEvents(googleSignInClickEvent(requireContext()))
            openWebSignIn(Environment.googleURL)
        }
    }

    // Replaces the base linking: only the terms_of_use annotation gets a span, and any other
    // annotation stays plain text.
    override fun linkTerms(spannable: SpannableString, text: SpannedString, annotation: Annotation) {
        if (annotation.value == "terms_of_use")
            SendNewCodeSpan(spannable, TermsOfServicesClick(this), text, this).invoke(annotation)
    }
}
