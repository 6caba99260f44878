/*
 * Plain data holder for a mutable list of Country entries.
 */
package com.dratetia.auth.createaccount.model

data class CountriesList(
    val createAccountCountries: ArrayList<Country>
)
