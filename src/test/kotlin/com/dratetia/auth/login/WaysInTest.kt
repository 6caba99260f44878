/*
 * Covers the ways to sign in other than a plain username and password: the internal web sign-in,
 * the external password path for the same user, the Google page, the Canadian fallback and the
 * choice of environment. Each test calls openLogin, which re-initializes the helper with its flags
 * for every environment type and builds a fresh AuthenticationActivity. A username on the staff
 * domain brings up a user-type dialog. Choosing internal loads a WebView, whose page-finished
 * callback the test calls by hand after setting the cookies. Results are read through
 * AuthenticationHelper, Environment and the account manager.
 */
package com.dratetia.auth.login

import android.accounts.AccountManager
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Spinner
import com.dratetia.auth.AuthLoginUIType
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.SystemAccountManager
import com.dratetia.auth.deviceOnline
import com.dratetia.auth.dialogs.UserTypeDialogFragment
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.idleUntil
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.signIn
import com.dratetia.etext.R
import com.melvivik.ppe.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The ways in besides username and password: web sign-in, the Canadian fallback, the environment choice. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemAccountManager::class])
class WaysInTest : ServerTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A username of this form is what makes signIn bring up the user-type dialog in signInAs.
     */
    private val staff = "ines.insider@publisher.example"

    private fun openLogin(
        canadian: Boolean = false, environments: Boolean = false, ui: AuthLoginUIType = AuthLoginUIType.Generic
    ): AuthenticationActivity {
        // Initialization runs on every call, so a second openLogin in one test applies its own
        // flags.
        deviceOnline(app)
        AuthenticationHelper.initializeAuthentication(
            app, "com.melvivik.ppe", "com.melvivik.ppe.auth",
            HashMap(EnvironmentType.values().associateWith { EnvironmentConfig("ppe", "", "") }),
            enableEnvironmentSelection = environments, enableCanadianSupport = canadian, authLoginUIType = ui
        )
        ServiceBuilder.getInstance(app).updateBaseUrl()
        return Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
    }

    private fun accounts() = AccountManager.get(app).getAccountsByType("com.melvivik.ppe").map { it.name }

    /** Taps sign in with a username of the publisher's domain and answers the user type dialog. */
    private fun AuthenticationActivity.signInAs(internal: Boolean, password: String = "") {
        signIn(staff, password)
        // The wait is for the dialog's view as well as the fragment, so requireView and
        // findViewById below succeed.
        idleUntil { supportFragmentManager.findFragmentByTag("user_type_dialog")?.view != null }
        val dialog = supportFragmentManager.findFragmentByTag("user_type_dialog") as UserTypeDialogFragment
        dialog.requireView().findViewById<View>(if (internal) R.id.tv_internal else R.id.tv_external).performClick()
    }

    @Test
    fun aStaffUserChoosesInternalAndIsSignedInOnceTheWebPageHasSetItsCookie() {
        val login = openLogin()
        login.signInAs(internal = true)
        val web = login.findViewById<WebView>(R.id.auth_login_web_view)
        idleUntil { web.isShown }
        assertEquals(Environment.internalUserURL, shadowOf(web).lastLoadedUrl)

        // The identity provider's page signs Ines in, sets its cookies (a session id in base64) and ends on its goto page.
        server.ssoSessions["aWFtLTE="] = staff
        val page = Uri.parse(Environment.internalUserURL).getQueryParameter("goto")!!
        // The cookies go on the goto URL taken from internalUserURL, the page that onPageFinished
        // reports, where the activity looks for them.
        CookieManager.getInstance().setCookie(page, "PearsonExtSSOSession=aWFtLTE=")
        CookieManager.getInstance().setCookie(page, "routingRegion=US")
        // The page load is simulated by calling the client's onPageFinished directly.
        shadowOf(web).webViewClient.onPageFinished(web, page)

        idleUntil { login.isFinishing }
        assertEquals("u-ines", AuthenticationHelper.getLoggedInUserId())
        assertTrue(AuthenticationHelper.isInternalUser())
    }

    @Test
    fun aStaffUserWhoChoosesExternalSignsInWithThePassword() {
        val login = openLogin()
        login.signInAs(internal = false, password = "Inside-2024")

        idleUntil { login.isFinishing }
        assertFalse(login.findViewById<View>(R.id.auth_login_web_view).isShown)
        assertEquals(listOf(staff), accounts())
        assertFalse(AuthenticationHelper.isInternalUser())
    }

    @Test
    fun theGoogleButtonOpensGooglesSignInPage() {
        AuthenticationHelper.enableGoogleSignIn(true)
        val login = openLogin(ui = AuthLoginUIType.Mojo)
        login.findViewById<View>(R.id.google_layout).performClick()

        val web = login.findViewById<WebView>(R.id.auth_login_web_view_mojo)
        idleUntil { web.isShown }
        assertEquals(Environment.googleURL, shadowOf(web).lastLoadedUrl)
        // Google sign-in is a global helper flag, so it is turned off again at the end of the
        // test.
        AuthenticationHelper.enableGoogleSignIn(false)
    }

    @Test
    fun aSignInThePiServerRefusesGoesOnThroughTheCanadianSingleSignOnWhereEnabled() {
        // Without Canadian support, the refused sign-in shows the error message and no more.
        val refused = openLogin()
        refused.signIn("chloe.canuck", "Maple-2024")
        idleUntil { refused.findViewById<View>(R.id.tv_sign_in_error_msg).isShown }

        val login = openLogin(canadian = true)
        login.signIn("chloe.canuck", "Maple-2024")

        idleUntil { login.isFinishing }
        assertEquals(listOf("chloe.canuck"), accounts())
        assertEquals("u-chloe", AuthenticationHelper.getLoggedInUserId())
        // The result intent marks the user as Canadian through auth_is_canadian_user.
        assertTrue(shadowOf(login).resultIntent.getBooleanExtra("auth_is_canadian_user", false))
    }

    @Test
    fun anEnvironmentChosenIsStoredAndItsUrlsAreTheOnesUsedNext() {
        val login = openLogin(environments = true)
        val environments = login.findViewById<Spinner>(R.id.environment_selection_spinner)
        assertTrue(environments.isShown)

        // The spinner's positions follow Environment.allEnvironments, so the index of STG selects
        // it.
        environments.setSelection(Environment.allEnvironments.indexOf(EnvironmentType.STG))
        idleUntil { Environment.currentEnvironment == EnvironmentType.STG }
        // The choice is stored as 1 under CurrentEnvironment in the com.dratetia.auth.pref
        // preferences; mode 0 is MODE_PRIVATE.
        assertEquals(1, app.getSharedPreferences("com.dratetia.auth.pref", 0).getInt("CurrentEnvironment", 0))

        // The next start keeps it: the API at the stand-in under STG's path, STG's sign-in page and cookie.
        val next = openLogin(environments = true)
        // The second openLogin reads back the stored STG choice, and the base URL becomes the
        // server's URL plus STG's path.
        assertEquals(server.url + "/v1/piapi-int/", Environment.baseUrl)
        next.signInAs(internal = true)
        val web = next.findViewById<WebView>(R.id.auth_login_web_view)
        idleUntil { web.isShown }
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://iam-stage.melvivik.com/"))
        server.ssoSessions["iam-stg-1"] = staff
        val page = Uri.parse(Environment.internalUserURL).getQueryParameter("goto")!!
        // STG has its own session cookie name, different from the one used in the default
        // environment.
        CookieManager.getInstance().setCookie(page, "PearsonExtSTGSSOSession=iam-stg-1")
        CookieManager.getInstance().setCookie(page, "routingRegion=US")
        shadowOf(web).webViewClient.onPageFinished(web, page)
        idleUntil { next.isFinishing }
        assertEquals("u-ines", AuthenticationHelper.getLoggedInUserId())
    }
}
