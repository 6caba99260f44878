/*
 * Wraps one EscrowData payload together with a status string.
 */
package com.dratetia.auth.createaccount.model

data class EscrowResponse(
    val status: String,
    val data: EscrowData
)
