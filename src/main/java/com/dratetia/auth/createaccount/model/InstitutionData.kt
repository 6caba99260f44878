/*
 * Holds a read-only list of Organization entries, which may be empty.
 */
package com.dratetia.auth.createaccount.model

data class InstitutionData(
    val organizations: List<Organization>
)
