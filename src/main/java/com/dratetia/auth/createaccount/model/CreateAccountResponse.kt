/*
 * Wraps one nullable string, so callers must handle a missing data value.
 */
package com.dratetia.auth.createaccount.model

data class CreateAccountResponse(val data: String?)
