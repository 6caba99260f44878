/*
 * Refreshes the web token with the cookie and device data. The response then goes to the view
 * model's logged-in handler with fixed blank strings and false flags.
 */
package com.dratetia.auth.login.viewmodel

import com.dratetia.auth.login.repo.LoginAPI

internal suspend fun updateWebTokenRequest(
    service: LoginAPI,
    refreshTokenCookie: String,
    deviceInfo: String,
    parameter: HashMap<String, String>,
    viewModel: LoginViewModel
) {
    val webTokenResponse =
        service.refreshToken(
            refreshTokenCookie, deviceInfo, parameter)
    viewModel.updateLoggedInResponse(webTokenResponse, " ", "", false, false, false)

}
