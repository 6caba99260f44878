/*
 * Opens the help tab of MainActivity and checks its expandable list. The four questions must
 * appear in order. A click on a question adds its answer row beneath it, and a click on another
 * question closes the first.
 */
package com.melvivik.ppe.ui.help

import android.os.Looper
import android.widget.ExpandableListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.R
import com.melvivik.ppe.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpFragmentTest : ServerTest() {

    private fun rows(list: ExpandableListView): List<String> {
        // Children exist only after layout, so the list is measured and laid out in a 1080x1920
        // frame before every read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun theHelpTabListsItsQuestionsAndOpensOneAnswerAtATime() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.help
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<ExpandableListView>(R.id.expandableListView)
        val questions = listOf(R.string.help_question_one, R.string.help_question_two,
            R.string.help_question_three, R.string.help_question_four).map { main.getString(it) }
        assertEquals(questions, rows(list))

        list.performItemClick(list.getChildAt(3), 3, 3)
        // Question four is the last group, so its answer, formatted with "1.0", becomes the fifth
        // row.
        assertEquals(questions + main.getString(R.string.help_ans_four, "1.0"), rows(list))
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertTrue(list.isGroupExpanded(0))
        // Expanding group 0 collapses group 3, so only one answer is open at a time.
        assertFalse(list.isGroupExpanded(3))
        // The answer sits at row 1, directly below question one.
        assertEquals(main.getString(R.string.help_ans_one), rows(list)[1])
    }
}
