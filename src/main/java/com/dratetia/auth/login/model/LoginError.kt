/*
 * Error payload with a status, message and code, all required non-null strings.
 */
package com.dratetia.auth.login.model

data class LoginError(val status:String,val message:String,val code:String)
