/*
 * Describes one organization by its Addresses, aggregate name, id and Location.
 */
package com.dratetia.auth.createaccount.model

data class Organization(
    val addresses: Addresses,
    val aggregateName: String,
    val id: String,
    val location: Location
)
