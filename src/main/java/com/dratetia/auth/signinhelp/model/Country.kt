/*
 * Holds one country entry that Gson maps from the JSON keys text, value and phoneCode.
 */
package com.dratetia.auth.signinhelp.model

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("text")
    var countryName : String,
    @SerializedName("value")
    var countryCode : String,
    @SerializedName("phoneCode")
    var phoneCode : String
)
