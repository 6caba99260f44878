/*
 * Opens the native language screen from the profile tab and waits for its list to load from the
 * server. It then filters the list through the search view, picks a language, and checks the
 * result and preference the screen leaves. The main screen shows that choice after a pause and
 * resume.
 */
package com.melvivik.ppe

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeLanguageTest : ServerTest() {

    private fun rows(list: ListView): List<String> {
        // Measures and lays out the list so its rows exist as child views before they are read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.lang_id).text.toString() }
    }

    @Test
    fun theLanguageListLoadsFromTheServerFiltersAsTypedAndTheChoiceIsKept() {
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainScreen.get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.my_profile
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.native_language).performClick()
        val controller = Robolectric.buildActivity(NativeLanguage::class.java, shadowOf(main).nextStartedActivity).setup()
        val screen = controller.get()
        val list = screen.findViewById<ListView>(R.id.listView)
        // Polls up to 100 times with 50 ms pauses, about 5 s in all, idling the main looper each
        // round until the adapter is set from the server's answer.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter != null) break
            Thread.sleep(50)
        }
        assertEquals(listOf("English", "Español", "Français", "Deutsch", "Português"), rows(list))

        // The query "ESP" leaves only "Español", so case is ignored; false means the query is not
        // submitted.
        screen.findViewById<SearchView>(R.id.searchView).setQuery("ESP", false)
        assertEquals(listOf("Español"), rows(list))
        // Position 0 in the filtered list is "Español".
        shadowOf(list).performItemClick(0)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("es", shadowOf(screen).resultIntent.getStringExtra("nativeCode"))
        assertEquals("Español", screen.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("nativeLang", null))

        // Pausing and resuming the main screen makes it show the stored language again.
        mainScreen.pause().resume()
        assertEquals("Native language: Español", main.findViewById<TextView>(R.id.native_language).text.toString())
    }
}
