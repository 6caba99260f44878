/*
 * Checks where the splash screen sends the app at start, under Robolectric and against the server
 * from ServerTest. Online it leads to MainActivity, including when the manifest file cannot be
 * written. It leads to OfflineScreen when the manifest request gets an error or there is no
 * network. Each test builds the splash, moves the main looper clock forward with idle, and reads
 * the next started activity from the splash's shadow. The online case then builds MainActivity
 * from that intent and collects the texts in its list.
 */
package com.melvivik.ppe

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest : ServerTest() {

    /**
     * Advances the main looper clock by the given seconds, running any work posted with a delay up
     * to that point; the online cases wait 3 s and the offline ones 2 s.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun onlineTheSplashLeadsToTheMainScreenListingTheManifestsSeries() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        idle(3)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // Builds the main screen from the very intent the splash started, so any extras it set
        // reach MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle(1)
        assertEquals(4, main.findViewById<BottomNavigationView>(R.id.nav_view).menu.size())
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // childCount would be 0.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val names = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
        assertTrue(names.toString(), names.containsAll(listOf("Everyday English", "Business English")))
    }

    @Test
    fun whenTheServerAnswersTheManifestWithAnErrorTheSplashLeadsToTheOfflineScreen() {
        // Points the manifest request at a path that the test expects the server to answer with an
        // error.
        PPEEnvironmentProvider.sharedInstance()!!.manifestUrl = server.url + "/no-manifest.json"
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        idle(2)
        assertEquals(OfflineScreen::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun whenTheManifestCannotBeSavedTheSplashStillLeadsToTheMainScreen() {
        // a folder stands where the manifest file goes, so writing the file fails
        File(RuntimeEnvironment.getApplication().filesDir, PPEEnvironmentProvider.sharedInstance()!!.downloadPath + "/manifest.json").mkdirs()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        idle(3)
        // The safe calls turn "no activity started" into a failed equality against null instead of
        // a NullPointerException.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
    }

    @Test
    fun offlineTheSplashLeadsToTheOfflineScreen() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is what makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        idle(2)
        assertEquals(OfflineScreen::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    /**
     * Collects texts depth-first. The TextView branch comes first, so buttons and edit texts count
     * as text; other plain views contribute nothing.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
