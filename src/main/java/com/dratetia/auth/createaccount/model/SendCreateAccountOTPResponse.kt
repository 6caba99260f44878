/*
 * Status string plus the data returned when a create-account OTP is sent.
 */
package com.dratetia.auth.createaccount.model

data class SendCreateAccountOTPResponse(
    val status:String,
    val data:CreateAccountOTPData
)
