/*
 * Pairs a status string with a non-null Data holding the escrow value.
 */
package com.dratetia.auth.createaccount.model

data class CreateEscrowResponse(val status: String, val data: Data)
