/*
 * Tests token refresh and account invalidation in AuthenticationHelper under Robolectric, against
 * the server that ServerTest provides, with SystemAccountManager standing in for the platform
 * AccountManager. Before each test, initialize marks the device online, sets up one PROD
 * environment and points the network services at that server. signedIn drives the real sign-in
 * activity so that a token is stored. blockingGetAuthToken runs the blocking helper call on
 * another thread while the test thread keeps the main looper moving. Each test changes the
 * server's token lifetime or its sessions to send the refresh down either the renewal path or the
 * removal path.
 */
package com.dratetia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.network.ServiceBuilder
import com.melvivik.ppe.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemAccountManager::class])
class TokenRefreshTest : ServerTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun initialize() {
        deviceOnline(app)
        // The account type and token type given here must match the strings used by the
        // AccountManager lookups below, or peekAuthToken and getAccountsByType would find nothing.
        AuthenticationHelper.initializeAuthentication(
            app, "com.melvivik.ppe", "com.melvivik.ppe.auth",
            hashMapOf(EnvironmentType.PROD to EnvironmentConfig("ppe", "", ""))
        )
        // The module builds its services once per process, and Robolectric keeps the process from
        // test class to test class: point them at this class's server.
        ServiceBuilder.getInstance(app).updateBaseUrl()
    }

    /**
     * Signs in through the UI, waits until the activity is finishing, and returns the token that
     * the account manager then holds for the current account.
     */
    private fun signedIn(): String {
        val login = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        login.signIn("rita.reader", "Reading-2024")
        idleUntil { login.isFinishing }
        return AccountManager.get(app).peekAuthToken(AuthenticationHelper.getCurrentAccount(), "com.melvivik.ppe.auth")
    }

    /**
     * The blocking call runs on its own thread so the test thread stays free to drive the main
     * looper through idleUntil until the future completes. After that, get() returns at once.
     */
    private fun blockingGetAuthToken(forceUpdate: Boolean): String? {
        val token = Executors.newSingleThreadExecutor().submit<String?> { AuthenticationHelper.blockingGetAuthToken(forceUpdate, false, null) }
        idleUntil { token.isDone }
        return token.get()
    }

    @Test
    fun anExpiredTokenIsRefreshedThroughWebtoken() {
        // With a 1-second lifetime and a 1100 ms sleep, the stored token is 100 ms past expiry.
        // The lifetime is set back to 1800 so the new token is not expired, which the last
        // assertion checks.
        server.tokenSeconds = 1
        val expired = signedIn()
        Thread.sleep(1100)
        server.tokenSeconds = 1800

        // forceUpdate is false, so only the expiry can cause the refresh.
        val token = blockingGetAuthToken(false)

        assertNotEquals(expired, token)
        assertEquals("rita.reader", server.tokenAccount(token)!!.username)
        assertFalse(AuthenticationHelper.isAccessTokenExpired())
    }

    @Test
    fun aRefusedRefreshRemovesTheAccount() {
        signedIn()
        server.sessions.clear() // the server has ended the session

        // forceUpdate true sends the request to the server. With no session there, the call yields
        // null and the account is gone.
        assertNull(blockingGetAuthToken(true))
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.melvivik.ppe").size)
    }

    @Test
    fun anAccountWithoutStoredCookiesIsSentToTheLoginScreen() {
        val account = Account("rita.reader", "com.melvivik.ppe")
        // No password and no user data are stored with the account, so getAuthToken answers with a
        // KEY_INTENT for the login activity instead of a token.
        AccountManager.get(app).addAccountExplicitly(account, null, null)

        val result = AccountManager.get(app).getAuthToken(account, "com.melvivik.ppe.auth", null, false, null, null).result

        assertEquals(AuthenticationActivity::class.java.name, result.getParcelable<Intent>(AccountManager.KEY_INTENT)!!.component!!.className)
    }

    @Test
    fun invalidatingTheSecondAccountLeavesTheFirstAsItWas() {
        val (first, second) = listOf("rita.reader", "rita.writes").map { Account(it, "com.melvivik.ppe") }
        listOf(first, second).forEach { AccountManager.get(app).addAccountExplicitly(it, null, null) }
        // Two accounts of the same type, with auth marked completed. Invalidating the second must
        // keep the first as the current account and leave the completed flag set.
        AuthenticationHelper.setAuthCompleted(true)

        AuthenticationHelper.invalidateAccount(app, second, null, false)

        assertEquals(first, AuthenticationHelper.getCurrentAccount())
        assertTrue(AuthenticationHelper.isAuthCompleted())
    }
}
