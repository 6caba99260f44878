/*
 * Wraps the list of Country entries under the key countryCodesList.
 */
package com.dratetia.auth.signinhelp.model

import java.util.ArrayList

data class CountryCodesList(val countryCodesList: ArrayList<Country>){
}
