package com.dratetia.auth.login.view

import com.dratetia.etext.databinding.AuthLoginPepaFragmentBinding

/**
 * Login screen of AuthLoginUIType PEPA; the activity stays open after a successful sign in.
 */
class LoginFragmentPEPA : BaseLoginFragment<AuthLoginPepaFragmentBinding>(AuthLoginPepaFragmentBinding::inflate, {
    /**
     * Same order as LoginViews; only the web view id differs from LoginFragment.
     */
    LoginViews(
        etUsername, etPassword, passwordVisibilityToggle, signInEnable, tvSignInErrorMsg,
        progressBar.authProgressBar, tvSignInHelp, tvCreateAccount, tvAgreeTermsOfUse, authLoginWebViewPepa,
        environmentSelectionSpinner
    )
})
