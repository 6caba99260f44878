package com.dratetia.auth.login.viewmodel

import com.dratetia.auth.login.repo.LoginAPI

import kotlin.jvm.internal.Ref

/**
 * Refresh tokens are passed as Ref holders, so each call reads the element value current at call
 * time.
 */
internal suspend fun callWebTokenApi(
    serviceBuilder: LoginAPI,
    finalRefreshToken: Ref.ObjectRef<String?>,
    finalRoutingRegion: Ref.ObjectRef<String?>,
    deviceInfo: String,
    parameter: HashMap<String, String>,
    viewModel: LoginViewModel,
) {
    // Both token and routing region may be null here.
    val response =
        serviceBuilder.refreshTokenForInternalUser(
            finalRefreshToken.element, finalRoutingRegion.element, deviceInfo, parameter)
    // The view model handles the response and receives the same service and parameters for
    // follow-up requests.
    viewModel.updateWebTokenResponse(
        response,
        serviceBuilder,
        deviceInfo,
        parameter)
}
