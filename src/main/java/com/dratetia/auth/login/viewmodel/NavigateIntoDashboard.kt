/*
 * Posts a result Intent to the view model, with LOGIN_SUCCESS stored under
 * auth_account_status_type. postValue lets a background thread set it.
 */
package com.dratetia.auth.login.viewmodel

import android.content.Intent

import com.dratetia.auth.AuthenticationType

internal fun loadDashboardData(viewModel: LoginViewModel) {
    val resultIntent = Intent()
    resultIntent.putExtra(
        "auth_account_status_type", AuthenticationType.LOGIN_SUCCESS.name)
    viewModel.resultIntent.postValue(resultIntent)
}
