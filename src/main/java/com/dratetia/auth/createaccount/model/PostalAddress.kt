/*
 * Plain data holder for the city, state or province, and country of a postal address.
 */
package com.dratetia.auth.createaccount.model

data class PostalAddress(
    val city:String,
    val countryCode:String,
    val countryName:String,
    val stateOrProvince:String
)
