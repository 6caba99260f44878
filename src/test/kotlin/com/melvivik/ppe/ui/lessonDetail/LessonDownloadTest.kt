/*
 * Runs lesson and unit downloads against the Screens.downloads server, whose URL is put in the
 * ppe.server property once for the class. noDownloads empties the download directory before each
 * test and waits for the callback, and settle runs Screens.settle after each. Tests drive screens
 * through Screens helpers and poll with until. They check files under DOWNLOAD_DIR, progress
 * posted on the Otto bus, and the records that records() fetches from DownloadManagerV1.
 */
package com.melvivik.ppe.ui.lessonDetail

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.Screens
import com.melvivik.ppe.Screens.idle
import com.melvivik.ppe.Screens.openLesson
import com.melvivik.ppe.Screens.openLevel
import com.melvivik.ppe.Screens.shown
import com.melvivik.ppe.Screens.start
import com.melvivik.ppe.Screens.tap
import com.melvivik.ppe.Screens.until
import com.melvivik.ppe.downloadmanager.DownloadConstants
import com.melvivik.ppe.downloadmanager.models.DownloadStatus
import com.melvivik.ppe.utility.DownloadAssignment
import com.melvivik.ppe.utility.DownloadDBRecord
import com.melvivik.ppe.utility.DownloadManagerV1
import com.squareup.otto.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.CompletableFuture

/** A lesson's or unit's download: unzipped where the players look, cancelled, removed, or with an asset the server lacks. */
@RunWith(RobolectricTestRunner::class)
class LessonDownloadTest {

    companion object {
        @BeforeClass @JvmStatic
        fun pointAtServer() {
            // Set once per class, before any test starts an app.
            System.setProperty("ppe.server", Screens.downloads.url)
        }
    }

    /**
     * Level folder, unit folder, then lesson folder; each activity unzips into its own subfolder
     * under it.
     */
    private val lesson = File(DownloadConstants.DOWNLOAD_DIR, "EverydayEnglish/C-EVERYDAY-1-U1/C-EVERYDAY-1-U1-L1")
    private val activities = (1..3).map { "C-EVERYDAY-1-U1-L1-A$it" }
    /**
     * The archive URLs, which are also the keys of progress events and download records.
     */
    private val urls = activities.map { "${Screens.downloads.url}/assets/C-EVERYDAY-1/$it.zip" }

    /** The download manager lives as long as the process, which outlasts each test's app. */
    @Before
    fun noDownloads() {
        val done = CompletableFuture<Unit>()
        // Deletion finishes asynchronously, so its callback completes a future that until polls.
        // No test starts with an earlier test's files.
        DownloadAssignment.getInstance().deleteAllDirectoryFiles(RuntimeEnvironment.getApplication(), DownloadConstants.DOWNLOAD_DIR) { done.complete(Unit) }
        until { done.isDone }
    }

    @Test
    fun aDownloadedLessonIsUnzippedWhereThePlayersLookAndStaysDownloaded() {
        val progress = mutableMapOf<String, Int>()
        val events = object {
            // Keeps only the latest progress for each URL of this lesson.
            @Subscribe fun on(statuses: HashMap<String, List<DownloadStatus>>) = statuses["C-EVERYDAY-1-U1-L1"]?.forEach { progress[it.url] = it.progress }
        }
        PPEApplication.bus.register(events)
        // The part of the first archive that a download which lost its connection left behind
        File(lesson, "${activities[0]}/${activities[0]}.zip").apply { parentFile!!.mkdirs() }.writeText("partial")
        val main = start()
        openLesson(main.get(), "Hello and goodbye")
        main.get().findViewById<View>(R.id.downloadIcon).performClick()

        // Waits until the last activity is unzipped and all three URLs have reported 100.
        assertTrue(until { File(lesson, activities[2] + "/index.html").exists() && progress.values.count { it == 100 } == 3 })
        PPEApplication.bus.unregister(events)
        assertEquals(listOf(listOf("hello.mp3", "hello.srt"), listOf("hello.mp4", "hello.srt"), listOf("index.html")),
            activities.map { File(lesson, it).list()!!.sorted() })
        // Exactly these three URLs, each ending at 100.
        assertEquals(urls.associateWith { 100 }, progress)

        // The first activity is torn down fully, so the icon checked below belongs to a new
        // activity.
        main.pause().stop().destroy()
        val again = start().get()
        openLesson(again, "Hello and goodbye")
        // A hidden icon marks a lesson that is already downloaded.
        assertEquals(View.GONE, again.findViewById<View>(R.id.downloadIcon).visibility)
    }

    @Test
    fun aDownloadedUnitHasTheFilesOfAllItsLessons() {
        val main = start().get()
        openLevel(main)
        // Re-finds the first unit row's icon on each call, since RecyclerView can rebind its rows
        // during the download.
        fun unitIcon() = main.findViewById<RecyclerView>(R.id.rv_item).getChildAt(0).findViewById<View>(R.id.downloadIcon)
        unitIcon().performClick()

        assertTrue(until { "Greetings" in shown(main) && unitIcon().visibility == View.GONE })
        assertTrue(File(lesson, activities[2] + "/index.html").exists())
        // A file of the unit's second lesson proves the whole unit was fetched.
        assertTrue(File(lesson.parentFile, "C-EVERYDAY-1-U1-L2/C-EVERYDAY-1-U1-L2-A1/numbers.mp3").exists())
    }

    @Test
    fun aCancelledDownloadLeavesNoFilesAndNoRecord() {
        val main = start().get()
        openLesson(main, "Hello and goodbye")
        val icon = main.findViewById<ImageView>(R.id.downloadIcon)
        icon.performClick()
        // A second click during the download opens a dialog, and its okButton confirms the cancel.
        icon.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okButton).performClick()

        // Cancelled means all three records are gone and the icon's tag is back to
        // cloud_downloaded.
        assertTrue(until { records() == listOf(null, null, null) && icon.getTag(R.drawable.cloud_downloaded) == R.drawable.cloud_downloaded })
        assertFalse(lesson.exists())
    }

    @Test
    fun removingDownloadsDeletesThem() {
        val main = start().get()
        openLesson(main, "Hello and goodbye")
        main.findViewById<View>(R.id.downloadIcon).performClick()
        assertTrue(until { File(lesson, activities[2] + "/index.html").exists() })

        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.my_profile
        idle()
        tap(main, "Remove downloaded content")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okButton).performClick()
        assertTrue("removing", until { !ShadowDialog.getLatestDialog().isShowing })
        assertFalse(lesson.exists())
        assertEquals(listOf(null, null, null), records())
        // The level's JSON file stays, so only lesson content is removed.
        assertTrue(File(DownloadConstants.DOWNLOAD_DIR, "P-EVERYDAY-1.json").exists())
    }

    @Test
    fun anAssetTheServerLacksIsReportedAsUnsupported() {
        val main = start().get()
        openLesson(main, "Introductions")
        main.findViewById<View>(R.id.downloadIcon).performClick()

        val rows = main.findViewById<RecyclerView>(R.id.lessonItemView)
        // An unsupported row is marked by the strike-through paint flag on its description.
        fun struck(row: Int) = rows.getChildAt(row).findViewById<TextView>(R.id.lessonDescription).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0
        assertTrue(until { struck(1) })
        assertFalse(struck(0))
        shadowOf(main).clearNextStartedActivities()
        tap(main, "Quiz: Introductions")
        // Started intents were cleared just before, so null proves that tapping the struck quiz
        // starts nothing.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @After
    fun settle() = Screens.settle()

    private fun records(): List<DownloadDBRecord?> =
        CompletableFuture<List<DownloadDBRecord?>>().also { f -> DownloadManagerV1.getInstance().getRecords(urls) { f.complete(it) } }.get()
}
