/*
 * Checks that the app's analytics calls reach Firebase, run under Robolectric against the
 * ServerTest server. events() reads back every line logged under the FirebaseAnalytics tag. The
 * single test stores a user, starts the main screen, answers the first-run reminder dialog and
 * opens the help tab, checking the logged user property or event after each step.
 */
package com.melvivik.ppe.providers

import android.os.Looper
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.R
import com.melvivik.ppe.ServerTest
import com.melvivik.ppe.environment.SharedUserDetails
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsProviderTest : ServerTest() {

    /** What the Firebase stand-in received. */
    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun theScreensEventsReachFirebaseWithTheirNamesAndFields() {
        // The user is stored before the activity is built, because the help event is later
        // expected to carry PersonID=U1, the third argument here.
        SharedUserDetails.setUserDetails("Doe", "Jane", "U1", "loggedIn", "GB", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(events().toString(), events().contains("user property EnvironmentCode=prod"))

        // the first-run reminder question
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.alert_allow).performClick()
        // single fails on zero or on several matching lines, so this also proves the allow event
        // is logged exactly once.
        val allow = events().single { it.startsWith("event NotificationsAllow ") }
        assertTrue(allow, allow.contains("NetworkConnectionType=") && allow.contains("MessageID="))

        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.help
        // Idling the main looper runs the tab switch's queued work, so the ScreenView event is
        // logged before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val help = events().single { it.startsWith("event ScreenView ") && it.contains("ScreenName=HelpHelp") }
        // Fields such as TransactionDt= are checked only up to the equals sign because their
        // values change from run to run.
        for (field in listOf("AppName=PPE", "PersonID=U1", "TransactionDt=", "TransactionLocalDt=", "MessageID="))
            assertTrue("$field in $help", help.contains(field))
    }
}
