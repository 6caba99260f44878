/*
 * Account authenticator that AuthService exposes to AccountManager. getAuthToken takes the cookies
 * stored in the account's user data and calls the refresh endpoint synchronously. On success it
 * saves the refreshed data and returns its access token. On failure it returns an intent for
 * AuthenticationActivity with the failure status, invalidates the account on 401 or 403, and
 * broadcasts the outcome inside the app. addAccount returns the same kind of intent, and the
 * remaining operations return empty bundles.
 */
package com.dratetia.auth.core

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.AuthenticationType
import com.dratetia.auth.login.model.LoginResponse
import com.dratetia.auth.login.model.LoginResponseData
import com.dratetia.auth.login.repo.LoginAPI
import com.dratetia.auth.network.Result
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.e
import java.util.HashMap
import kotlinx.coroutines.runBlocking
import okhttp3.Headers

class Authenticator(val context: Context) : AbstractAccountAuthenticator(context) {
    override fun confirmCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        options: Bundle?
    ): Bundle {
        return Bundle()
    }

    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle {
        return Bundle()
    }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle {
        // Without an account there is nothing to refresh, so the caller gets an empty Bundle with
        // neither token nor intent.
        account ?: return Bundle()
        val manager = AccountManager.get(context)

        val userData = manager.getUserData(account, "pi.cookies")

        // refreshToken is null on any failure, including a success response that carries no data,
        // and without stored cookies, which leaves nothing to refresh with.
        val (refreshToken, statusCode, errorMessage) = userData?.let { getRefreshToken(it) } ?: Triple(null, null, null)

        return if (refreshToken != null) {//SUCCESS
            val result = Bundle()
            AuthenticationHelper.updateUserData(manager, account, refreshToken, 0)
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
            // KEY_AUTHTOKEN is the value AccountManager hands back to the caller as the token.
            result.putString(
                AccountManager.KEY_AUTHTOKEN, refreshToken.access_token
            )
            result.putString(
                "auth_account_status_type",
                AuthenticationType.REFRESH_TOKEN_SUCCESS.name
            )
            result
        } else {//FAILED
            //Show Authentication Activity in case of following fail status
            val result = addAccount(
                response, account.type, statusCode == 403,
                account.name
            )
            // The Bundle from addAccount already holds KEY_INTENT, with policy_available true only
            // when the status was 403; the failure details are added next to it.
            result.putString(
                "auth_account_status_type", AuthenticationType.REFRESH_TOKEN_FAILURE.name
            )
            // A missing status, as when no cookies were stored, is reported as 0.
            result.putInt(
                "auth_api_status_code", statusCode ?: 0
            )
            errorMessage?.let {
                result.putString("auth_api_error_message", it)
            }
            // Only 401 and 403 invalidate the account; any other code, including 0, leaves it in
            // place.
            if (statusCode == 401 || statusCode == 403) {
                AuthenticationHelper.invalidateAccount(context, account, null, true)
            }

            // LocalBroadcastManager delivers this only to receivers in the same process, and the
            // intent carries every extra of the result, including the launch intent.
            val intent = Intent("com.dratetia.auth.refresh_authentication_status")
            intent.putExtras(result)

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            result
        }

    }

    override fun getAuthTokenLabel(authTokenType: String?): String = authTokenType ?: ""

    override fun hasFeatures(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        features: Array<out String>?
    ): Bundle = Bundle()


    override fun editProperties(
        response: AccountAuthenticatorResponse?,
        accountType: String?
    ): Bundle {
        return Bundle()
    }

    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<out String>?,
        options: Bundle?
    ): Bundle {
        // Only the launch_create_account option is read; authTokenType and requiredFeatures are
        // not passed to the activity.
        return if (options != null && options.containsKey("launch_create_account")) {
            addAccount(
                response,
                accountType,
                createAccount = options.getBoolean("launch_create_account")
            )
        } else {
            addAccount(response, accountType)
        }
    }

    private fun addAccount(
        response: AccountAuthenticatorResponse?, accountType: String?,
        policyAvailable: Boolean? = false, accountName: String? = null,
        createAccount: Boolean? = false
    ): Bundle {

        val intent = Intent(context, AuthenticationActivity::class.java).apply {
            // Passing the response lets the launched activity answer the original AccountManager
            // request, as AccountAuthenticatorAppCompactActivity does when it finishes.
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
            putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType)
            accountName?.let {
                putExtra(AccountManager.KEY_ACCOUNT_NAME, it)
            }
            putExtra("policy_available", policyAvailable)
            putExtra("launch_create_account", createAccount)

        }

        return Bundle().apply {
            // Returning KEY_INTENT instead of a result tells the AccountManager caller to start
            // this activity itself.
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }


    /**
     * Takes the stored cookie string, not a token, and blocks the calling thread in runBlocking
     * until the refresh call returns its result.
     */
    private fun getRefreshToken(refreshToken: String): Triple<LoginResponseData?, Int?, String?> =
        runBlocking {
            val queryParam = HashMap<String, String>(3)

            // If the stored cookies contain the authentication session cookie, send only that cookie
            val cookieList = refreshToken.split("PiAuthSession=")
            var appendedCookie = refreshToken

            // For example a=1; PiAuthSession=xyz; b=2 splits into two parts and becomes
            // PiAuthSession=xyz. Without that name the whole stored string is sent, and if the
            // name appears twice only the value after the first occurrence is used.
            if (cookieList.size > 1) {
                val cookieValue = cookieList[1].split(";")
                if (cookieValue.isNotEmpty()) {
                    appendedCookie = "PiAuthSession=${cookieValue[0]}"
                }
            }


            // A missing client id is sent as an empty value rather than leaving the parameter out.
            queryParam["client_id"] = AuthenticationHelper.getClientId() ?: ""
            queryParam["refresh"] = "true"
            queryParam["isMobile"] = "true"

            val service =
                ServiceBuilder.getInstance(context)
                    .createService(LoginAPI::class.java)

            return@runBlocking service
                .refreshToken(appendedCookie, AuthenticationHelper.getDeviceInfo(context), queryParam).updateResponse()
        }

    /**
     * Maps the network Result to data, status code and message; a Failure gives null data and uses
     * its data as the message.
     */
    internal fun Result<LoginResponse>.updateResponse(): Triple<LoginResponseData?, Int?, String?> {
        return when (this) {
            is Result.Success -> {
                d("Response", this.toString())
                val responseDataResult: LoginResponseData? = data?.data
                val responseCookieHeader: Headers? = header
                // Set-Cookie values are joined inside brackets with a bar appended: headers a=1
                // and b=2 give [a=1,b=2]|, no such headers give []|, and a null header set gives
                // just |.
                val responseCookie =
                    responseCookieHeader?.values("Set-Cookie")?.joinToString(",", "[", "]") ?: ""
                //concating response cookie
                responseDataResult?.cookie = responseCookie + "|"
                Triple(responseDataResult, this.code, "")
            }

            is Result.Failure -> {
                e("Response", this.data.toString())
                Triple(null, this.code, this.data)
            }
        }
    }

}
