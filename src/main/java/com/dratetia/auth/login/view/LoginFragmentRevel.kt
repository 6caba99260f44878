/*
 * Supplies BaseLoginFragment with the Revel light binding and its views; all sign-in behaviour is
 * inherited.
 */
package com.dratetia.auth.login.view

import com.dratetia.etext.databinding.AuthLoginRevelFragmentLightBinding

/**
 * Login screen of AuthLoginUIType Revel.
 */
class LoginFragmentRevel :
    BaseLoginFragment<AuthLoginRevelFragmentLightBinding>(AuthLoginRevelFragmentLightBinding::inflate, {
        /**
         * Argument order follows the LoginViews constructor; the web view is the Revel one.
         */
        LoginViews(
            etUsername, etPassword, passwordVisibilityToggle, signInEnable, tvSignInErrorMsg,
            progressBar.authProgressBar, tvSignInHelp, tvCreateAccount, tvAgreeTermsOfUse, authLoginWebViewRevel,
            environmentSelectionSpinner
        )
    })
