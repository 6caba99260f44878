package com.dratetia.auth.login.viewmodel

import com.dratetia.auth.login.repo.LoginAPI

/**
 * The refresh token and routing region arrive as ready "name=value" cookie strings.
 */
internal suspend fun callWebTokenRequest(
    service: LoginAPI,
    refreshTokenCookie: String,
    routingRegionCookie: String,
    deviceInfo: String,
    parameter: HashMap<String, String>,
    viewModel: LoginViewModel,
) {
    // Token and routing region go out as two Cookie headers.
    val response =
        service.refreshTokenForInternalUser(
            refreshTokenCookie, routingRegionCookie, deviceInfo, parameter)
    // The view model handles the response and receives the same service and parameters for
    // follow-up requests.
    viewModel.updateWebTokenResponse(
        response,
        service,
        deviceInfo,
        parameter)
}
