/*
 * The outcome type produced by Handler: Success holds parsed data, and Failure holds message text
 * and codes.
 */
package com.dratetia.auth.network

import okhttp3.Headers

sealed class Result<out R> {
    data class Success<out T>(val data: T, val header: Headers? = null, val code: Int? = 0) : Result<T>()
    data class Failure(val data: String, val code: Int = 0, val message: String = "") : Result<Nothing>()
}
