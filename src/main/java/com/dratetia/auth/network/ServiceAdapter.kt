/*
 * A Retrofit CallAdapter that keeps the body type for conversion and wraps each raw call in a
 * Handler, which passes the optional executor along.
 */
package com.dratetia.auth.network

import java.lang.reflect.Type
import java.util.concurrent.Executor
import retrofit2.Call
import retrofit2.CallAdapter

class ServiceAdapter<T>(
    private val clazz: Class<T>,
    private val type: Type,
    private val executor: Executor?
) : CallAdapter<T, Call<Result<T>>> {
    override fun responseType() = type

    override fun adapt(call: Call<T>): Call<Result<T>> = Handler(call, executor)
}
