/*
 * Holds a refresh token and routing region, and both default to empty strings.
 */
package com.dratetia.auth.login.model

data class CookieInfo(val refreshToken:String ="",val routingRegion:String="")
