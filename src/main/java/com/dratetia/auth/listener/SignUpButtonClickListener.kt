package com.dratetia.auth.listener

/**
 * Called when create account is handed to the host app (enableSignUpAccountExternally).
 */
interface SignUpButtonClickListener {
    /**
     * Called instead of opening the module's own create-account form.
     */
    fun onSignUpClicked()
}
