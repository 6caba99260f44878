/*
 * Base activity that takes the AccountManager response handed to it in the launch intent and
 * answers it at most once per instance, when the activity finishes. A subclass stores its outcome
 * with setAccountAuthenticatorResult before calling finish. If none was stored, the caller
 * receives ERROR_CODE_CANCELED instead. Calling fromAccountActivity(true) makes finish send
 * neither a result nor a cancel.
 */
package com.dratetia.auth.core

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * This AccountAuthenticatorActivity is a light weight version of {@link android.accounts.AccountAuthenticatorActivity}
 * built on AppCompatActivity, used where {@link android.accounts.AccountAuthenticatorActivity}
 * would otherwise be used.
 */
open class AccountAuthenticatorAppCompactActivity : AppCompatActivity() {
    private var mAccountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    private var mResultBundle: Bundle? = null
    private var mFromAccountScreen = false

    fun setAccountAuthenticatorResult(result: Bundle?) {
        mResultBundle = result
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        mAccountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        mAccountAuthenticatorResponse?.onRequestContinued()

    }
    fun fromAccountActivity(fromAccountScreen : Boolean){
        mFromAccountScreen = fromAccountScreen
    }
    override fun finish() {
        if (mAccountAuthenticatorResponse != null && !mFromAccountScreen) {
            if(mResultBundle != null) {
                mAccountAuthenticatorResponse!!.onResult(mResultBundle)
            } else {
                mAccountAuthenticatorResponse!!.onError(
                    AccountManager.ERROR_CODE_CANCELED,
                    "canceled"
                )
            }

            // Clearing the response keeps a second call to finish from answering the same request
            // again.
            mAccountAuthenticatorResponse = null
        }
        super.finish()
    }
}
