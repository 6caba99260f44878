/*
 * Bundles fifteen read-only fields, twelve strings and three booleans, into one value with
 * generated equals, hashCode and copy.
 */
package com.dratetia.auth.createaccount.model

/**
 * No field is nullable, so every value must be supplied, and dob stays a raw String with no format
 * check.
 */
data class CreateAccount(val firstName: String,
                         val lastName: String,
                         val email: String,
                         val userName: String,
                         val password: String,
                         val homeCountryCode: String,
                         val authGroupName: String,
                         val institutionId: String,
                         val productType: String,
                         val clientId: String,
                         val lang: String,
                         val marketingOptIn: Boolean,
                         val thirdPartyMarketingOptIn: Boolean,
                         val dob: String,
                         val minor: Boolean)
