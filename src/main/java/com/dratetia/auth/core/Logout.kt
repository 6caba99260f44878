/*
 * Sends a logout request for a session token and turns the result into an integer status code. A
 * successful result yields its own code. A failed one first sends a local broadcast describing the
 * failure, then yields its code.
 */
package com.dratetia.auth.core

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dratetia.auth.AuthenticationType
import com.dratetia.auth.network.Result
import com.dratetia.auth.network.ServiceBuilder

class Logout(val context: Context) {

    suspend fun logout(token: String?): Int {
        val logoutService = ServiceBuilder.getInstance(context).createService(LogoutService::class.java)
        // The redirect query parameter is always sent as false, and a null code from either branch
        // becomes 0.
        return handleResponse(logoutService.logout(token, false)) ?: 0
    }


    private fun handleResponse(response: Result<LogoutResponse>) = when (response) {
        is Result.Success -> response.code
        is Result.Failure -> handleLogoutFailure(response.code, response.data)
    }

    private fun handleLogoutFailure(code: Int?, data:String?): Int? {
        val intent = Intent("com.dratetia.auth.login.authentication.status")
        intent.putExtra("auth_account_status_type", AuthenticationType.LOGIN_FAILURE.name)
        intent.putExtra("login_status_code", code)
        intent.putExtra("login_body_message", data)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        return code
    }
}
