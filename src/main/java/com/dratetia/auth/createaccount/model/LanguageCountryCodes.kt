/*
 * Groups a language, country code and region as three non-null strings.
 */
package com.dratetia.auth.createaccount.model

data class LanguageCountryCodes(
    val language: String,
    val countryCode: String,
    val region: String,
)
