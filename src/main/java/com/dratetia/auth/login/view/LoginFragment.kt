/*
 * Supplies BaseLoginFragment with this layout's binding and views; all sign-in behaviour comes
 * from the base class.
 */
package com.dratetia.auth.login.view

import com.dratetia.etext.databinding.AuthLoginFragmentBinding

/**
 * Login screen of AuthLoginUIType eText and Generic.
 */
class LoginFragment : BaseLoginFragment<AuthLoginFragmentBinding>(AuthLoginFragmentBinding::inflate, {
    /**
     * Argument order must match the LoginViews constructor.
     */
    LoginViews(
        etUsername, etPassword, passwordVisibilityToggle, signInEnable, tvSignInErrorMsg,
        progressBar.authProgressBar, tvSignInHelp, tvCreateAccount, tvAgreeTermsOfUse, authLoginWebView,
        environmentSelectionSpinner
    )
})
