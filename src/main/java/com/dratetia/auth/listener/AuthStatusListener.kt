/*
 * Callback interface whose single method tells the implementer a login has succeeded.
 */
package com.dratetia.auth.listener

interface AuthStatusListener {
    fun onSuccessLogin()
}
