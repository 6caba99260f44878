/*
 * Covers MainActivity's tab behaviour and practice reminder under Robolectric, against the server
 * from ServerTest. One test switches the reminder on in the profile tab, then checks the weekly
 * alarm set on leaving the app and the notification it posts when fired. Another checks that the
 * profile tab, opened through an intent extra, survives a recreate. The last posts strings on
 * PPEApplication.bus and checks which tab and screen each one shows.
 */
package com.melvivik.ppe

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServerTest() {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withTheReminderSwitchedOnLeavingTheAppSetsAWeeklyAlarmThatPostsThePracticeNotification() {
        // Dev keeps the reminder under its own preference key
        PPEEnvironmentProvider.sharedInstance()!!.setEnvironment("Dev")
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.my_profile
        // Runs the work posted by the tab switch, so the profile screen and its switch exist
        // before they are used.
        shadowOf(Looper.getMainLooper()).idle()

        controller.pause().stop()
        // With the reminder off, leaving the app sets no alarm.
        assertNull(alarms.peekNextScheduledAlarm())

        controller.restart().resume()
        main.findViewById<SwitchCompat>(R.id.notification_switch).performClick()
        assertTrue(SharedUserDetails.getNotificationStatus())
        controller.pause().stop()
        val alarm = alarms.peekNextScheduledAlarm()!!
        // Converts the milliseconds left into days (3,600,000 ms per hour, divided by 24). The
        // window (6.99, 7.0] allows about 14.4 minutes to pass between setting the alarm and this
        // check.
        val days = (alarm.triggerAtMs - System.currentTimeMillis()) / 3_600_000.0 / 24
        assertTrue("$days days", days > 6.99 && days <= 7.0)

        // Delivers the alarm's intent; idling the looper then lets the notification be posted.
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // single() requires exactly one notification to have been posted.
        assertEquals("Its time to practice English", shadowOf(notifications.single()).contentText)
    }

    @Test
    fun turnedWhileOpenedOnTheProfileTabTheMainScreenStaysOnIt() {
        // The "isFromCreateAccount" extra makes the main screen open on the profile tab, as the
        // final assertion checks.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("isFromCreateAccount", true)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() destroys the activity and builds a new one, as on a configuration change; the
        // new instance must restore the profile tab.
        val main = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.my_profile, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }

    @Test
    fun theBusSwitchesTheTabs() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.nav_view)
        // Maps each bus event to the tab it must select; "products" selects
        // R.id.mobile_navigation.
        for ((event, tab) in listOf("myProfile" to R.id.my_profile, "code" to R.id.code, "products" to R.id.mobile_navigation)) {
            PPEApplication.bus.post(event)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(event, tab, tabs.selectedItemId)
            // the tab's screen is the one shown
            assertEquals(event, event == "myProfile", main.findViewById<View>(R.id.user_name) != null)
            // The access code field exists only while the "code" tab is selected.
            assertEquals(event, event == "code", main.findViewById<View>(R.id.access_code_fie) != null)
        }
    }
}
