/*
 * Exercises the redemption of access codes typed on the code tab. It runs against the ServerTest
 * server, whose payFor and productAccesses set which codes are paid and which products each user
 * holds. codeTab starts the app through Screens and selects the code tab, and enter types a code
 * and presses the check button. waitFor pumps the main looper while HTTP calls run on other
 * threads. Results are read from the dialog text, the selected tab, the unit rows and
 * QRValidator's stored unlock data.
 */
package com.melvivik.ppe.ui.code

import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.SystemAccountManager
import com.dratetia.auth.deviceOnline
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.signIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputEditText
import com.melvivik.ppe.LoginScreen
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.Screens
import com.melvivik.ppe.ServerTest
import com.melvivik.ppe.ValidQRActivity
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.ui.productsDetail.ProductItemAdapter
import com.melvivik.ppe.utility.QRValidator
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CodeFragmentTest : ServerTest() {

    companion object {
        /**
         * The apostrophe is U+2019, so a plain ASCII apostrophe would not match the dialog text.
         */
        const val INVALID = "Code isn\u2019t valid. Please try again."
    }

    /** The app from its splash screen to the code tab. */
    private fun codeTab(): MainActivity {
        val main = Screens.start().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.code
        Screens.idle()
        return main
    }

    /** The unit rows of Everyday English 1: whether each after the first is unlocked. */
    private fun laterUnitsUnlocked(main: MainActivity): Boolean {
        Screens.openLevel(main)
        val units = main.findViewById<RecyclerView>(R.id.rv_item)
        // View types come from the adapter for every item, not only for the rows laid out, so a
        // SCAN_ITEM anywhere in the list counts as locked.
        val types = (0 until units.adapter!!.itemCount).map { units.adapter!!.getItemViewType(it) }
        // Icons are read only from laid-out children, and each icon's drawable id is read from the
        // tag keyed by R.drawable.cloud_downloaded.
        val icons = (0 until units.childCount).mapNotNull { units.getChildAt(it).findViewById<ImageView>(R.id.downloadIcon) }
            .map { it.getTag(R.drawable.cloud_downloaded) }
        // A unit counts as unlocked only when there is no SCAN_ITEM row and no laid-out icon
        // tagged lock_icon.
        return ProductItemAdapter.SCAN_ITEM !in types && R.drawable.lock_icon !in icons
    }

    private fun enter(main: MainActivity, code: String) {
        main.findViewById<TextInputEditText>(R.id.access_code_fie).setText(code)
        main.findViewById<Button>(R.id.check_code_button).performClick()
    }

    /** Lets the redemption's HTTP calls and their main-thread follow-ups run until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 100 rounds of 100 ms looper time and 50 ms real sleep, about 5 s of real time at
        // most. On timeout it returns silently, so callers assert the condition again afterwards.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            // idleFor only advances the paused main looper, so a real sleep gives the background
            // HTTP threads time to answer.
            Thread.sleep(50)
        }
    }

    /**
     * The safe calls give null when no dialog has been shown yet.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_dialog)?.text?.toString()

    private fun unlocked(main: MainActivity, userId: String, levelId: String) = QRValidator.getUnlockedData(main, userId, levelId)

    @Test
    fun aCodeInTheWrongFormatIsRefusedOnTheScreenAndNothingIsSent() {
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-format", "loggedIn", "GB", true)
        // The server treats this lowercase code as paid, so a refusal can only come from the app's
        // own format check.
        server.payFor("abcdef-ghijk-lmnop-qrstu-vwxyz-abcde", "P-EVERYDAY-1")
        val main = codeTab()
        enter(main, "abcdef-ghijk-lmnop-qrstu-vwxyz-abcde")
        assertEquals(INVALID, dialogText())
        // A short real wait gives any request started by mistake time to reach the server before
        // the check that it recorded nothing.
        Thread.sleep(300)
        assertEquals(null, server.productAccesses["U-format"])
    }

    @Test
    fun aWellFormedCodeTheServerDoesNotKnowShowsTheInvalidMessageAndUnlocksNothing() {
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-unknown", "loggedIn", "GB", true)
        val main = codeTab()
        // Same uppercase six-then-five-letter shape as the paid codes, but never registered with
        // payFor.
        enter(main, "ABCDEF-GHIJK-LMNOP-QRSTU-VWXYZ-ABCDE")
        waitFor { dialogText() == INVALID }
        assertEquals(INVALID, dialogText())
        assertFalse(unlocked(main, "U-unknown", "P-EVERYDAY-1"))
    }

    @Test
    fun aPaidCodeUnlocksItsLevelForTheSignedInUserAndUsedAgainItUnlocksNothingMore() {
        server.payFor("PAIDXX-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "P-EVERYDAY-1")
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-paid", "loggedIn", "GB", true)
        val main = codeTab()
        val tabs = main.findViewById<BottomNavigationView>(R.id.nav_view)
        enter(main, "PAIDXX-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE")
        // A successful redemption is seen as the bottom navigation switching to the
        // mobile_navigation item.
        waitFor { tabs.selectedItemId == R.id.mobile_navigation }
        assertEquals(R.id.mobile_navigation, tabs.selectedItemId)
        assertTrue(laterUnitsUnlocked(main))
        // Only the paid level, P-EVERYDAY-1, is unlocked, not its neighbour.
        assertFalse(unlocked(main, "U-paid", "P-EVERYDAY-2"))
        // and after a restart
        assertTrue(laterUnitsUnlocked(Screens.start().get()))

        // another user types the same code: the server answers ALREADY_USED
        SharedUserDetails.setUserDetails("Roe", "Rick", "U-again", "loggedIn", "GB", true)
        val other = codeTab()
        enter(other, "PAIDXX-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE")
        val otherTabs = other.findViewById<BottomNavigationView>(R.id.nav_view)
        waitFor { otherTabs.selectedItemId == R.id.mobile_navigation }
        // Both users' unlocks are read from the same device store keyed by user id, so the second
        // user gets nothing and the first keeps theirs.
        assertFalse(unlocked(other, "U-again", "P-EVERYDAY-1"))
        assertTrue(unlocked(other, "U-paid", "P-EVERYDAY-1"))
    }

    @Test
    fun aUserWithMoreProductsThanOnePageHoldsIsTakenToTheProductsOnceAllAreStored() {
        server.payFor("MANYPP-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "P-EVERYDAY-1")
        // The user already holds 250 products before the code is redeemed.
        server.productAccesses["U-many"] = (1..250).map { "P-AAA-$it" }.toMutableSet()
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-many", "loggedIn", "GB", true)
        val main = codeTab()
        val switches = mutableListOf<String>()
        // An Otto subscriber on String receives every String posted on the bus, which records each
        // tab switch.
        val listener = object { @Subscribe fun on(tab: String) { switches += tab } }
        PPEApplication.bus.register(listener)
        enter(main, "MANYPP-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE")
        waitFor { "products" in switches }
        // More idling after the first "products" gives a duplicate switch time to arrive before
        // the equality check below.
        repeat(10) { Screens.idle(); Thread.sleep(100) }
        PPEApplication.bus.unregister(listener)
        assertEquals(listOf("products"), switches)
        assertTrue(unlocked(main, "U-many", "P-EVERYDAY-1"))
    }

    @Test
    fun signedInWithMoreProductsThanOnePageHoldsTheCodePageOpensOnce() {
        val app = RuntimeEnvironment.getApplication()
        server.productAccesses["U-pages"] = (1..250).map { "P-AAA-$it" }.toMutableSet()
        // Calls checkWithUser directly with the application context, source "codeFragment" and
        // type "level", without any screen.
        SharedUserDetails.checkWithUser("U-pages", 0, ArrayList(), app, "PAGESX-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "codeFragment", "level")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        repeat(10) { Screens.idle(); Thread.sleep(100) }
        assertEquals("PAGESX-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", shadowOf(app).nextStartedActivity.getStringExtra("accessCode"))
        // nextStartedActivity consumes the intent, so a second null read proves only one activity
        // was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test @Config(shadows = [SystemAccountManager::class])
    fun aSignedOutUserWithAPaidCodeIsLedToSignInAndTheCodeIsRedeemedOnceSignedIn() {
        val app = RuntimeEnvironment.getApplication()
        // Network state and the sign-in library are prepared before the flow that later needs
        // them.
        deviceOnline(app)
        LoginScreen.initializeAuthentication(app)
        ServiceBuilder.getInstance(app).updateBaseUrl()
        server.payFor("SIGNIN-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "P-BUSINESS-1")
        val main = codeTab()
        enter(main, "SIGNIN-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE")
        // For a signed-out user the check starts ValidQRActivity at once, with no waiting.
        val valid = shadowOf(main).nextStartedActivity
        assertEquals(ValidQRActivity::class.java.name, valid.component!!.className)
        assertEquals("codeFragment", valid.getStringExtra("fromSource"))
        assertEquals("level", valid.getStringExtra("qrType"))

        // Each screen is built from the intent the previous one started: ValidQR, then
        // LoginScreen, then AuthenticationActivity.
        val screen = Robolectric.buildActivity(ValidQRActivity::class.java, valid).setup().get()
        screen.findViewById<TextView>(R.id.sign_in_button).performClick()
        val loginScreen = Robolectric.buildActivity(LoginScreen::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(loginScreen).nextStartedActivity).setup().get()
            .signIn("rita.reader", "Reading-2024")
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val codePage = shadowOf(app).nextStartedActivity
        // The typed code is carried through sign-in and comes back in the accessCode extra.
        assertEquals("SIGNIN-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", codePage.getStringExtra("accessCode"))

        val signedIn = Robolectric.buildActivity(MainActivity::class.java, codePage).setup().get()
        val tabs = signedIn.findViewById<BottomNavigationView>(R.id.nav_view)
        waitFor { tabs.selectedItemId == R.id.mobile_navigation }
        // The unlock is stored under "u-rita", the id this account has on the server, not under
        // the typed user name.
        assertTrue(unlocked(signedIn, "u-rita", "P-BUSINESS-1"))
    }
}
