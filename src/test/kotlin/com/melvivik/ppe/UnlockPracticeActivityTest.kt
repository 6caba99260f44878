/*
 * A Robolectric test showing that an access code the server does not know is refused and that the
 * level stays locked. It opens the level, checks that the unit list holds a scan row, and types
 * the code on the unlock screen. It then waits for the refusal dialog, then opens a lesson of a
 * locked unit and checks its lock tag.
 */
package com.melvivik.ppe

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.ui.productsDetail.ProductItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UnlockPracticeActivityTest : ServerTest() {

    private fun locked(main: MainActivity): Boolean {
        val units = main.findViewById<RecyclerView>(R.id.rv_item)
        // Reads the adapter rather than the views on screen, so rows scrolled out of view also
        // count; it fails if the list or its adapter is absent.
        return (0 until units.adapter!!.itemCount).any { units.adapter!!.getItemViewType(it) == ProductItemAdapter.SCAN_ITEM }
    }

    @Test
    fun aCodeTheServerDoesNotKnowTypedOnTheUnlockScreenIsRefusedAndLockedLessonsStayLocked() {
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-unlock", "loggedIn", "GB", true)
        val main = Screens.start().get()
        Screens.openLevel(main)
        assertTrue(locked(main))

        Screens.tap(main, "Unlock your practice")
        // Built from the intent that tapping the row started.
        val unlock = Robolectric.buildActivity(UnlockPracticeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        unlock.findViewById<TextInputEditText>(R.id.access_code_fie).setText("ABCDEF-GHIJK-LMNOP-QRSTU-VWXYZ-ABCDE")
        unlock.findViewById<Button>(R.id.check_code_button).performClick()
        // Re-reads the latest dialog on each poll.
        val message = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_dialog)?.text?.toString() }
        assertTrue(Screens.until { message() == "Code isn\u2019t valid. Please try again." })
        // Closes the unlock screen before the main screen is used again.
        unlock.finish()

        // a lesson of a locked unit still shows its lock
        Screens.tap(main, "Numbers")
        Screens.open(main, "Counting") { main.findViewById<View>(R.id.lessonItemView)?.isShown == true }
        // The icon's tag under the cloud_downloaded key holds the drawable it shows.
        assertEquals(R.drawable.lock_icon, main.findViewById<ImageView>(R.id.downloadIcon).getTag(R.drawable.cloud_downloaded))
    }
}
