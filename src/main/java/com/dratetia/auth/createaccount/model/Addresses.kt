/*
 * Plain data holder that wraps a single PostalAddress value.
 */
package com.dratetia.auth.createaccount.model

data class Addresses(
    val postalAddress: PostalAddress
)
