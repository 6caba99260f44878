/*
 * A base for Call adapters that expose a Call of one type while delegating to a wrapped Call of
 * another type. Cancellation, the request, state checks and the timeout all pass straight to the
 * wrapped call.
 */
package com.dratetia.auth.network

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class MyCallback<TIn, TOut>(protected val proxy: Call<TIn>) : Call<TOut> {
    /**
     * Synchronous execution is unsupported; only enqueue delivers results.
     */
    override fun execute(): Response<TOut> {
        throw NotImplementedError()
    }

    abstract fun enqueueImpl(callback: Callback<TOut>)

    final override fun enqueue(callback: Callback<TOut>) = enqueueImpl(callback)

    final override fun clone(): Call<TOut> = cloneImpl()

    override fun cancel() = proxy.cancel()

    override fun request(): Request = proxy.request()

    override fun isExecuted(): Boolean = proxy.isExecuted

    override fun isCanceled(): Boolean = proxy.isCanceled

    override fun timeout(): Timeout = proxy.timeout()

    abstract fun cloneImpl() : Call<TOut>
}
