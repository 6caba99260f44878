package com.melvivik.ppe

import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.utility.Constants

/**
 * Signs the user in through the auth module, then loads the user's profile and product accesses;
 * SharedUserDetails.getIESProfile opens the screen chosen by the fromSource extra. Closes on
 * success and when the sign-in is cancelled.
 */
class LoginScreen : AppCompatActivity() {

    companion object {
        /**
         * Passed to the module and used below to read the token, so both places use one value.
         */
        const val ACCOUNT_TYPE = "com.melvivik.ppe"
        const val AUTH_TOKEN_TYPE = "com.melvivik.ppe.auth"
        private const val CLIENT_ID = "ppe"

        /**
         * The auth module needs this before any of its calls, sign-out included.
         */
        fun initializeAuthentication(context: Context) {
            val config = EnvironmentConfig(CLIENT_ID, Constants.PRIVACY_POLICY, Constants.TERMS_OF_USE)
            // Every environment gets the same config, so switching environments keeps these client
            // values.
            AuthenticationHelper.initializeAuthentication(
                context.applicationContext, ACCOUNT_TYPE, AUTH_TOKEN_TYPE,
                HashMap(EnvironmentType.values().associateWith { config })
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeAuthentication(this)
        // This activity has no layout of its own; it only waits for this callback.
        AuthenticationHelper.addAccount(this, AccountManagerCallback { future ->
            try {
                // The result only tells that the sign-in completed; the token and user id are
                // read from the account it stored.
                future.result
                val token = AccountManager.get(this)
                    .peekAuthToken(AuthenticationHelper.getCurrentAccount(), AUTH_TOKEN_TYPE)!!
                SharedUserDetails.getIESProfile(
                    "IES", token, AuthenticationHelper.getLoggedInUserId(),
                    PPEEnvironmentProvider.sharedInstance()!!.iesUrl, applicationContext,
                    intent.getStringExtra("accessCode"), intent.getStringExtra("fromSource"),
                    intent.getStringExtra("qrType")
                )
            } catch (e: Exception) {
                Log.d("login", e.toString())
            }
            // Runs after success and after failure alike, including a cancel, where future.result
            // throws.
            finish()
        })
    }
}
