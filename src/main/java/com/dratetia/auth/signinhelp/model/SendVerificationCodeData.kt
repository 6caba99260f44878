/*
 * Holds an owner id and an already formatted phone number.
 */
package com.dratetia.auth.signinhelp.model

data class SendVerificationCodeData(val ownerId: String, val formattedPhoneNumber: String)
