/*
 * Holds the single createAccountEscrow string nested inside CreateEscrowResponse.
 */
package com.dratetia.auth.createaccount.model

data class Data(val createAccountEscrow: String)
