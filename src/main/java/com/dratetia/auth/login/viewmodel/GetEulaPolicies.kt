/*
 * Fetches an escrow ticket for the token and hands it, with the user name, to the view model's
 * EULA policy handler.
 */
package com.dratetia.auth.login.viewmodel

import com.dratetia.auth.login.repo.LoginAPI

internal suspend fun fetchEulaPolicies(
    service: LoginAPI,
    token: String,
    viewModel: LoginViewModel,
    userName: String
) {
    val getPolicyContentResponse = service.getEscrowTicket(token)
    viewModel.handleGetEulaPoliciesResponse(userName, getPolicyContentResponse)
}
