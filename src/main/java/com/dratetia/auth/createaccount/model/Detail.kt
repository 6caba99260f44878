/*
 * Parcelize generates the Parcelable code, so this error code can go into a Bundle.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Detail(val errorcode: String): Parcelable
