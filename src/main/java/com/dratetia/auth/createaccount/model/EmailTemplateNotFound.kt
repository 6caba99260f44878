/*
 * Parcelable error payload, and Parcelize must be able to write its Fault field.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmailTemplateNotFound(val code: String, val fault: Fault, val message: String, val status: String): Parcelable
