/*
 * Immutable value holding a client ID plus privacy-policy and terms-of-use URLs.
 */
package com.dratetia.auth.environment

data class EnvironmentConfig(
    val clientID: String,
    val privacyPolicyUrl: String,
    val termsOfUseUrl: String
)
