/*
 * Outcome codes for authentication; the activity compares their names against the
 * auth_account_status_type extra.
 */
package com.dratetia.auth

enum class AuthenticationType {
    LOGIN_SUCCESS,
    LOGIN_FAILURE,
    REFRESH_TOKEN_SUCCESS,
    REFRESH_TOKEN_FAILURE,
    POLICY_ACCEPTED,
    POLICY_DECLINED,
    LOGOUT_SUCCESS,
    LOGOUT_FAILURE,
    POLICY_NOT_AVAILABLE,
}
