package com.dratetia.auth.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Adapts service methods returning Result<T> (suspend functions reach here as Call<Result<T>>)
 * through ServiceAdapter, so every call is handled by Handler.
 */
class ServiceHandler : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its next factory for any other return type.
        if (getRawType(returnType) != Call::class.java) return null
        val callType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(callType) != Result::class.java) return null
        // The T of Result<T>, e.g. User for Call<Result<User>>, or its upper bound for a wildcard.
        val resultType = getParameterUpperBound(0, callType as ParameterizedType)
        return ServiceAdapter(Any::class.java, resultType, retrofit.callbackExecutor())
    }
}
