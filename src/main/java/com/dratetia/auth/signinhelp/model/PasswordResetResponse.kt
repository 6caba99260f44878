/*
 * Carries a reset call's status text, with its data left untyped.
 */
package com.dratetia.auth.signinhelp.model

data class PasswordResetResponse(val status: String, val data: Any)
