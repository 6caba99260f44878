/*
 * Pairs a Detail with a fault string; @Parcelize needs Detail to be Parcelable too.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Fault(
    val detail: Detail,
    val faultstring: String
): Parcelable
