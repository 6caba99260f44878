/*
 * Response body of the logout call, holding its status code as text.
 */
package com.dratetia.auth.core

data class LogoutResponse(
    val statusCode: String
)
