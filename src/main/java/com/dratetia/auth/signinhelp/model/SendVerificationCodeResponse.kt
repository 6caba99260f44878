/*
 * Pairs a status string with its typed verification code data.
 */
package com.dratetia.auth.signinhelp.model

data class SendVerificationCodeResponse(val status: String, val data: SendVerificationCodeData)
