package com.dratetia.auth.utils

/**
 * Base for a companion object that creates one instance per process from the first argument given.
 */
open class Singleton<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        // arg is used only on the first call; later arguments never change the instance.
        instance ?: creator(arg).also { instance = it }
    }
}
