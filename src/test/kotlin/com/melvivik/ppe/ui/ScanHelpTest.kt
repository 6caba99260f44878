/*
 * Drives the ScanHelp pager with its next button: the indicator shows three dots, each click moves
 * one page on, and the button text changes on the last page, where one more click finishes the
 * activity.
 */
package com.melvivik.ppe.ui

import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.melvivik.ppe.R
import me.relex.circleindicator.CircleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanHelpTest {

    @Test
    fun thePagesAdvanceWithNextAndTheLastButtonCloses() {
        val help = Robolectric.buildActivity(ScanHelp::class.java).setup().get()
        val pager = help.findViewById<ViewPager>(R.id.pager)
        val next = help.findViewById<Button>(R.id.nextButton)
        // The indicator has one child per page, so three children means three pages.
        assertEquals(3, help.findViewById<CircleIndicator>(R.id.indicator).childCount)

        next.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(help.getString(R.string.next), next.text)
        next.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(help.getString(R.string.lets_go_no_exclamation), next.text)
        // Checked before the last click, so the finish is shown to come from that click rather
        // than from reaching page 2.
        assertFalse(help.isFinishing)
        next.performClick()
        assertTrue(help.isFinishing)
    }
}
