/*
 * Supplies BaseLoginFragment with the eTextGlobal binding and views; sign-in behaviour is
 * inherited unchanged.
 */
package com.dratetia.auth.login.view

import com.dratetia.etext.databinding.AuthLoginEtextGlobalFragmentBinding

/**
 * Login screen of AuthLoginUIType eTextGlobal; its layout has no create-account link.
 */
class LoginFragmentEtextGlobal :
    BaseLoginFragment<AuthLoginEtextGlobalFragmentBinding>(AuthLoginEtextGlobalFragmentBinding::inflate, {
        /**
         * Passing null for createAccount makes the base class skip the create-account visibility
         * and click setup.
         */
        LoginViews(
            etUsername, etPassword, passwordVisibilityToggle, signInEnable, tvSignInErrorMsg,
            progressBar.authProgressBar, tvSignInHelp, null, tvTermsOfUsePrivacy, authLoginWebViewEtext,
            environmentSelectionSpinner
        )
    })
