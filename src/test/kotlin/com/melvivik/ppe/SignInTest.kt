/*
 * Robolectric tests of signing in through the authentication module from the code tab, against
 * this class's server. initialize runs before each test: it marks the device online, sets up
 * authentication and repoints the module's services. openSignIn builds LoginScreen with the code
 * tab's extras, then the AuthenticationActivity it starts. signedIn completes a login and builds
 * MainActivity from the intent recorded on the application. The assertions read the system
 * accounts, SharedUserDetails, the local unlock table, and the server's own productAccesses and
 * sessions.
 */
package com.melvivik.ppe

import android.accounts.AccountManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.SystemAccountManager
import com.dratetia.auth.deviceOnline
import com.dratetia.auth.idleUntil
import com.dratetia.auth.login.view.EulaPolicyDialogFragment
import com.dratetia.auth.login.view.EulaPolicyFragment
import com.dratetia.auth.login.view.LoginFragment
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.signIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.ppe.database.ProductUnlockRepository
import com.melvivik.ppe.database.ProductUnlocked
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.LinkedBlockingQueue
import com.dratetia.etext.R as AuthR

/**
 * The account-manager calls in these tests go through the SystemAccountManager shadow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemAccountManager::class])
class SignInTest : ServerTest() {

    /**
     * A fresh application for each test, since JUnit makes a new instance per test.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun initialize() {
        deviceOnline(app)
        LoginScreen.initializeAuthentication(app)
        // The module builds its services once per process, and Robolectric keeps the process from
        // test class to test class: point them at this class's server.
        ServiceBuilder.getInstance(app).updateBaseUrl()
    }

    /** LoginScreen started as the code tab starts it, and the sign-in screen it opens. */
    private fun openSignIn(): Pair<LoginScreen, AuthenticationActivity> {
        // The extras hold the string "null", not absent values, as the code tab passes them.
        val intent = Intent(app, LoginScreen::class.java)
            .putExtra("accessCode", "null").putExtra("fromSource", "null").putExtra("qrType", "codeFragment")
        val screen = Robolectric.buildActivity(LoginScreen::class.java, intent).setup().get()
        // LoginScreen starts the authentication activity during setup; it is built from that
        // intent.
        val login = Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // Both are returned so tests can check that LoginScreen finishes only after a successful
        // sign-in.
        return screen to login
    }

    /** Signs rita.reader in from the code tab; returns the screen the app lands on. */
    private fun signedIn(): MainActivity {
        val (screen, login) = openSignIn()
        login.signIn("rita.reader", "Reading-2024")
        // The landing start is read from the application's shadow, not from either screen.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(screen.isFinishing)
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * Names of the accounts of the app's type only.
     */
    private fun accounts() = AccountManager.get(app).getAccountsByType(LoginScreen.ACCOUNT_TYPE).map { it.name }

    /**
     * The fragment currently in the container: login, terms and so on.
     */
    private fun screenOf(login: AuthenticationActivity) = login.supportFragmentManager.findFragmentById(AuthR.id.view_container)

    @Test
    fun aUserSignsInFromTheCodeTabAndLandsSignedIn() {
        // The server will report these two product ids for this user id.
        server.productAccesses["u-rita"] = mutableSetOf("P-EVERYDAY-1", "P-BUSINESS-1")

        val main = signedIn()

        assertEquals(listOf("rita.reader"), accounts())
        assertEquals("u-rita", SharedUserDetails.userId)
        val unlocked = LinkedBlockingQueue<ProductUnlocked>()
        // The repository answers through a callback; the blocking queue lets take() wait for it,
        // and take() waits forever if it never fires.
        ProductUnlockRepository(app).getRecordProductsDBData(object : ProductUnlockRepository.ProductRecordUnlockedDataCallback {
            override fun getRecordData(productsDetailsEntities: ProductUnlocked?) { unlocked.put(productsDetailsEntities!!) }
        }, "u-rita")
        // The stored order is asserted, and it differs from the order the set was filled in.
        assertEquals(listOf("P-BUSINESS-1", "P-EVERYDAY-1"), unlocked.take().productIds)
        // The app opens on the my-profile tab, which shows the user's name from the profile.
        assertEquals(R.id.my_profile, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertEquals("Rita Reader", main.findViewById<TextView>(R.id.user_name).text)
    }

    @Test
    fun aWrongPasswordOrALockedAccountShowsItsMessageAndStaysOnTheLoginScreen() {
        val (screen, login) = openSignIn()
        // The same label is reused for both attempts.
        val error = login.findViewById<TextView>(AuthR.id.tv_sign_in_error_msg)

        login.signIn("rita.reader", "Writing-2024")
        idleUntil { error.isShown }
        assertEquals(login.getString(AuthR.string.auth_sign_in_error), error.text)

        login.signIn("lou.locked", "Locked-2024")
        // The label is already shown after the first attempt, so this waits on its text changing
        // instead.
        idleUntil { error.text == login.getString(AuthR.string.auth_account_locked) }

        assertTrue(screenOf(login) is LoginFragment)
        assertFalse(login.isFinishing || screen.isFinishing)
        // A failed attempt adds no account.
        assertEquals(emptyList<String>(), accounts())
    }

    @Test
    fun anAccountThatMustConsentIsSignedInOnlyAfterAcceptingTheTerms() {
        val (screen, login) = openSignIn()

        login.signIn("nico.newcomer", "Welcome-2024")
        idleUntil { screenOf(login) is EulaPolicyFragment }
        // The terms page is loaded from this class's server.
        assertEquals(server.url + "/v1/piapi/policies/static/html/PearsonEULA.html",
            shadowOf(login.findViewById<WebView>(AuthR.id.webView)).lastLoadedUrl)
        login.findViewById<View>(AuthR.id.btnDecline).performClick()
        idleUntil { login.supportFragmentManager.findFragmentByTag("decline_eula_policy") != null }
        (login.supportFragmentManager.findFragmentByTag("decline_eula_policy") as EulaPolicyDialogFragment).binding.btnDecline.performClick()
        idleUntil { screenOf(login) is LoginFragment }
        assertEquals(emptyList<String>(), accounts())
        // After declining, the sign-in screen is still open and nothing was signed in.
        assertFalse(screen.isFinishing)

        login.signIn("nico.newcomer", "Welcome-2024")
        idleUntil { screenOf(login) is EulaPolicyFragment }
        login.findViewById<View>(AuthR.id.btnAgree).performClick()
        // Agreeing completes the sign-in, which sets the user id.
        idleUntil { SharedUserDetails.userId == "u-nico" }
        assertEquals(listOf("nico.newcomer"), accounts())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun whenTheProfileCannotBeLoadedAfterSignInTheUserIsToldTheServiceIsUnavailable() {
        // The profile URL is read from the app's environment, so the second call reaches the
        // server.
        val iesUrl = PPEEnvironmentProvider.sharedInstance()!!.iesUrl
        // the profile server cannot be reached
        SharedUserDetails.getIESProfile("IES", "token", "u-rita", "http://127.0.0.1:1/", app, null, "codeFragment", null)
        // Each failure shows one toast, so the count climbs to 1 and then to 2.
        idleUntil { ShadowToast.shownToastCount() == 1 }
        // it refuses a token that has expired
        SharedUserDetails.getIESProfile("IES", "expired-token", "u-rita", iesUrl, app, null, "codeFragment", null)
        idleUntil { ShadowToast.shownToastCount() == 2 }
        // Only the latest toast's text is checked.
        assertEquals(app.getString(R.string.service_unavailable), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signingOutFromMyProfileEndsTheSessionAndLeavesNoAccountOrUser() {
        val main = signedIn()

        main.findViewById<View>(R.id.sign_out_button).performClick()
        // Sign-out asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okButton).performClick()
        // Waits until the server holds no sessions, meaning the sign-out reached it.
        idleUntil { server.sessions.isEmpty() }

        assertEquals(emptyList<String>(), accounts())
        assertEquals("", SharedUserDetails.userId)
        assertTrue(main.findViewById<View>(R.id.sign_in_button).isShown)
    }
}
