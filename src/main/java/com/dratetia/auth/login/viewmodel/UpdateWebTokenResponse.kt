package com.dratetia.auth.login.viewmodel

import com.dratetia.auth.login.repo.LoginAPI

import kotlin.jvm.internal.Ref

internal suspend fun updateWebTokenResponse(
    serviceBuilder: LoginAPI,
    finalRefreshToken: Ref.ObjectRef<String?>,
    deviceInfo: String,
    parameter: HashMap<String, String>,
    viewModel: LoginViewModel
) {
    val webTokenResponse =
        serviceBuilder.refreshToken(
            finalRefreshToken.element, deviceInfo, parameter)
    // The fixed space, empty string and false flags are passed unchanged on every refresh.
    viewModel.updateLoggedInResponse(webTokenResponse, " ", "", false, false, false)

}
