/*
 * Fields of a login result; only access_token is nullable (it defaults to empty), and only cookie
 * can be reassigned after construction.
 */
package com.dratetia.auth.login.model

data class LoginResponseData(val access_token:String?="",val refresh_token:String,val expires_in:String,val userId:String,
                             val homeCountryCode:String,val sessionId:String,val loginSuccessUrl:String,val forceResetPasswordUrl:String,var cookie:String)
