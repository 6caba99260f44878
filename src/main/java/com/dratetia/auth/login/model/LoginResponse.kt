/*
 * Pairs a status string with a required, non-null LoginResponseData payload.
 */
package com.dratetia.auth.login.model

data class LoginResponse(val status:String,val data:LoginResponseData)
