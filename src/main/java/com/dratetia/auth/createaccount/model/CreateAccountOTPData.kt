/*
 * Pairs an owner id with an already formatted phone number string.
 */
package com.dratetia.auth.createaccount.model

data class CreateAccountOTPData(val ownerId: String, val formattedPhoneNumber:String)
