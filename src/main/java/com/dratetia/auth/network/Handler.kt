/*
 * A Retrofit Call wrapper that turns every outcome of the wrapped call into a Result delivered
 * through onResponse. HTTP codes 200–299 become Success with the body, headers and code. Other
 * codes become Failure, carrying the error body text or a generic message. Connection, parsing and
 * other exceptions also become Failure with fixed codes, so callers never receive onFailure from
 * this class.
 */
package com.dratetia.auth.network

import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Handler<T>(proxy: Call<T>, private val executor: Executor?) : MyCallback<T, Result<T>>(proxy) {
    /**
     * The wrapped call is cloned too, because a Retrofit call can be enqueued only once.
     */
    override fun cloneImpl(): Handler<T> {
        return Handler(proxy.clone(), executor)
    }

    override fun enqueueImpl(callback: Callback<Result<T>>) {
        proxy.enqueue(
            object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    val result = if(response.code() in 200..299) {
                        Result.Success(response.body() as T, response.headers(), response.code())
                    }
                    else {
                        Result.Failure(response.errorBody()?.string() ?: getErrorMessage(response.code()), response.code(), response.message())
                    }
                    // With an executor, the callback runs on it; without one, it runs on the
                    // thread that reported the wrapped call.
                    if(executor != null) {
                        executor.execute {
                            callback.onResponse(this@Handler, Response.success(result))
                        }
                    } else {
                        callback.onResponse(this@Handler, Response.success(result))
                    }
                }

                override fun onFailure(call: Call<T>, throwable: Throwable) {
                    val result = when(throwable) {
                        is IOException -> Result.Failure("Connection Error! Please try again later.", 1002)
                        is JsonDataException -> Result.Failure("Data Error, Please try again later.", 1003)
                        else -> Result.Failure("Application Error, Please try again later", 1004)
                    }
                    if(executor != null) {
                        executor.execute {
                            callback.onResponse(this@Handler, Response.success(result))
                        }
                    } else {
                        callback.onResponse(this@Handler, Response.success(result))
                    }
                }
            }
        )
    }

    /**
     * This is used only when there is no error body. For example, 503 gives "Server Error! Please
     * try again later." and 302 gives "Unknown Error".
     */
    fun getErrorMessage(code:Int) = when(code) {
        in 400..499 -> "System Error! Please try again later"
        in 500..599 -> "Server Error! Please try again later."
        else -> "Unknown Error"
    }

}
