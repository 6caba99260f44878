/*
 * Checks when MainActivity shows the rate prompt. Before each start, it writes the launch count
 * and first-launch date into the default shared preferences, then reads the latest alert dialog.
 * The prompt is expected after six earlier launches with the first eight days ago, and not with
 * five launches or three days. Its positive button starts a market intent, and with
 * checkActivities on it must still close without a crash.
 */
package com.melvivik.ppe.utility

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.R
import com.melvivik.ppe.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RateAppTest : ServerTest() {

    companion object {
        /**
         * Milliseconds in a day: 24 × 60 × 60 × 1000.
         */
        private const val DAY = 86_400_000L
    }

    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** Starts the main screen after [launches] earlier launches, the first [days] days ago. */
    private fun launch(launches: Long, days: Long): MainActivity {
        // For days = 8 the first launch is set 691,200,000 ms before now. commit writes
        // synchronously, so the values are stored before the activity reads them.
        prefs.edit().putString("version", "2.6.2").putLong("launch_count", launches)
            .putLong("date_launch", System.currentTimeMillis() - days * DAY).commit()
        // Clears earlier dialogs, so a null latest dialog means this launch showed none.
        ShadowAlertDialog.reset()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun theRatePromptAppearsOnTheSeventhLaunchAfterSevenDaysAndNotBefore() {
        // Enough days but too few launches.
        launch(5, 8)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Enough launches but only three days.
        launch(6, 3)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        val main = launch(6, 8)
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.rate_app), shadowOf(prompt).title)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.melvivik.ppe", store.dataString)
    }

    @Test
    fun onADeviceWithoutAnAppStoreTheRatePromptClosesWithoutACrash() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, as on a device without a store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        launch(6, 8)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The prompt is dismissed even though the store could not be started.
        assertEquals(false, ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
