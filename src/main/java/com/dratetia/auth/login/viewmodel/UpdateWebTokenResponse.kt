package com.dratetia.auth.login.viewmodel

import com.dratetia.auth.login.repo.LoginAPI

internal suspend fun updateWebTokenRequest(
    serviceBuilder: LoginAPI,
    finalRefreshToken: String,
    deviceInfo: String,
    parameter: HashMap<String, String>,
    viewModel: LoginViewModel
) {
    val webTokenResponse =
        serviceBuilder.refreshToken(
            finalRefreshToken, deviceInfo, parameter)
    // The fixed space, empty string and false flags are passed unchanged on every refresh.
    viewModel.updateLoggedInResponse(webTokenResponse, " ", "", false, false, false)

}
