/*
 * Bound service that creates one Authenticator when created and returns its binder to every client
 * that binds.
 */
package com.dratetia.auth.core

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AuthService : Service() {

    private lateinit var authenticator: Authenticator

    override fun onCreate() {
        super.onCreate()
        authenticator = Authenticator(this)
    }

    override fun onBind(intent: Intent?): IBinder = authenticator.iBinder

}
