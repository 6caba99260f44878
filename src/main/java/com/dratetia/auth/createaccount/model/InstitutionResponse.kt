/*
 * Wraps InstitutionData with a status string, declaring data before status, which positional
 * constructor calls must follow.
 */
package com.dratetia.auth.createaccount.model

data class InstitutionResponse(
    val data: InstitutionData,
    val status: String
)
