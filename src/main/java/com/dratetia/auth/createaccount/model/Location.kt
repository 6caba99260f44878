/*
 * Holds mutable, nullable city, country and state; state defaults to null, allowing two-argument
 * construction.
 */
package com.dratetia.auth.createaccount.model

data class Location(
    var city: String?,
    var country: String?,
    var state: String? = null
)
