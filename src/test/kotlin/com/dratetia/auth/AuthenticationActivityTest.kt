/*
 * Robolectric tests of the authentication activity. One initializes the auth module with each
 * login UI type in turn and checks which login fragment fills view_container and that the username
 * and password fields show. The other checks the portrait lock, and that a dialog left showing is
 * gone after the activity is paused, saved and stopped.
 */
package com.dratetia.auth

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.dratetia.auth.dialogs.GenericDialog
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.login.view.LoginFragment
import com.dratetia.auth.login.view.LoginFragmentEtextGlobal
import com.dratetia.auth.login.view.LoginFragmentMojo
import com.dratetia.auth.login.view.LoginFragmentPEPA
import com.dratetia.auth.login.view.LoginFragmentRevel
import com.dratetia.etext.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest {

    /**
     * eText and Generic both expect LoginFragment, and every pair is checked within one test
     * method.
     */
    private val screens = mapOf(
        AuthLoginUIType.eText to LoginFragment::class.java,
        AuthLoginUIType.Generic to LoginFragment::class.java,
        AuthLoginUIType.eTextGlobal to LoginFragmentEtextGlobal::class.java,
        AuthLoginUIType.Mojo to LoginFragmentMojo::class.java,
        AuthLoginUIType.Revel to LoginFragmentRevel::class.java,
        AuthLoginUIType.PEPA to LoginFragmentPEPA::class.java
    )

    @Test
    fun eachLoginTypeOpensItsLoginScreenWithUsernameAndPassword() {
        val app = RuntimeEnvironment.getApplication()
        // Gives the device an id, which the auth module checks.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        for ((type, screen) in screens) {
            AuthenticationHelper.initializeAuthentication(
                app, "com.melvivik.ppe", "com.melvivik.ppe.auth",
                hashMapOf(EnvironmentType.PROD to EnvironmentConfig("ppe", "https://terms.example/t.html", "https://terms.example/p.html")),
                authLoginUIType = type
            )
            val controller = Robolectric.buildActivity(AuthenticationActivity::class.java).setup()
            // Runs pending main-thread work so the login fragment is in place before the asserts.
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            // The type's name is the assertion message, so a failure names the login type.
            assertEquals(type.name, screen, activity.supportFragmentManager.findFragmentById(R.id.view_container)!!.javaClass)
            assertTrue(type.name, activity.findViewById<View>(R.id.et_username).isShown)
            assertTrue(type.name, activity.findViewById<View>(R.id.et_password).isShown)
            // Each activity is torn down before the next type is initialized.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun thePortraitLockHoldsOnAPhoneAndADialogStillShowingGoesWhenTheAppIsLeft() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        AuthenticationHelper.initializeAuthentication(
            app, "com.melvivik.ppe", "com.melvivik.ppe.auth",
            hashMapOf(EnvironmentType.PROD to EnvironmentConfig("ppe", "https://terms.example/t.html", "https://terms.example/p.html"))
        )
        // The lock is on only while the activity is built, so the assert shows the orientation was
        // fixed at creation and kept after the flag was turned off.
        AuthenticationHelper.enablePortraitLocked(true)
        val controller = Robolectric.buildActivity(AuthenticationActivity::class.java).setup()
        AuthenticationHelper.enablePortraitLocked(false)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().requestedOrientation)

        GenericDialog.newInstance("", "", "", "").show(controller.get().supportFragmentManager, "generic")
        shadowOf(Looper.getMainLooper()).idle()
        // Pausing, saving state and stopping stand for leaving the app while the dialog still
        // shows.
        controller.pause().saveInstanceState(Bundle()).stop()
        shadowOf(Looper.getMainLooper()).idle()
        // Null means the dialog fragment was removed.
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("generic"))
    }
}
