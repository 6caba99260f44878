package com.dratetia.auth.createaccount.model

import com.google.gson.annotations.SerializedName

/**
 * One row of R.raw.countries_list; same keys as signinhelp.model.Country.
 */
data class Country(
    @SerializedName("text")
    var countryName: String,
    @SerializedName("value")
    var countryCode: String
)
