/*
 * Holds ten string fields and is Parcelable through @Parcelize, so instances can be passed in
 * Android Bundles and Intents.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class EscrowData(
    var userName: String,
    var password: String,
    val id: String,
    val updateAt: String,
    val status: String,
    val ticket: String,
    val ownerId: String,
    val createdAt: String,
    val value: String,
    val resource: String
): Parcelable
