package com.melvivik.ppe

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvivik.ppe.utility.DownloadAssignment
import com.melvivik.standin.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/** Drives the app for the tests as a user does: starts it, taps what a screen shows, waits while its calls complete. */
object Screens {

    /**
     * One stand-in server for the tests that download: the app's download manager lives as long as the process, past
     * each test's app, and knows a download by its URL, which holds the server's port.
     */
    val downloads: StandInServer by lazy { StandInServer().start() }

    /**
     * Advances the main looper's clock by 100 ms plus the seconds given, e.g. idle(3) is 3.1 s,
     * running every task due by then.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + seconds * 1000))

    /** Idles the app until done(), at most 10 s; false if it never was. */
    fun until(done: () -> Boolean): Boolean {
        // 100 rounds of 100 ms looper time and 100 ms real sleep. The sleep lets background
        // threads, such as network calls, progress on the wall clock.
        repeat(100) {
            idle()
            if (done()) return true
            Thread.sleep(100)
        }
        return false
    }

    /**
     * Lets the download manager's status timer run out: it stops 5 s (on the wall clock) after the last update, and
     * until it does, downloads started later report nothing to the screens.
     */
    fun settle() {
        // Read by reflection, so a rename of this private field breaks settle().
        val timing = DownloadAssignment::class.java.getDeclaredField("executeOnlyOnce").apply { isAccessible = true }
        // Gives up silently after about 30 s of sleeping, even if the timer is still running.
        repeat(300) {
            if (!timing.getBoolean(DownloadAssignment.getInstance())) return
            idle()
            Thread.sleep(100)
        }
    }

    /** From the launcher (SplashScreen) to the main screen, online, on a device with free space (Robolectric's has none). */
    fun start(): ActivityController<MainActivity> {
        // Registers 100,000 blocks as total, free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // 3.1 s of looper time; the splash must have started the main screen by then, or the next
        // line gets no intent.
        idle(3)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        idle()
        return main
    }

    fun back(main: MainActivity) {
        main.onBackPressed()
        idle()
    }

    /** Taps the row, card or button showing the text. */
    fun tap(activity: Activity, text: String) {
        val on = shown(activity)
        var view: View = find(activity.window.decorView, text) ?: throw AssertionError("\"$text\" not in $on")
        // Climbs to the nearest clickable ancestor. Past the decor view the parent is not a View,
        // so a text with no clickable ancestor fails with a ClassCastException.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** Taps the text, then waits until done(). */
    fun open(activity: Activity, text: String, done: () -> Boolean) {
        tap(activity, text)
        if (!until(done)) throw AssertionError("after \"$text\": ${shown(activity)}")
    }

    /** Everyday English 1's units, from the products tab or the series' levels. */
    fun openLevel(main: MainActivity) {
        if ("Everyday English 1" !in shown(main)) open(main, "Everyday English") { "Everyday English 1" in shown(main) }
        open(main, "Everyday English 1") { main.findViewById<View>(R.id.rv_item) != null && "Greetings" in shown(main) }
    }

    /** One of Everyday English 1's lessons. */
    fun openLesson(main: MainActivity, lesson: String) {
        if ("Greetings" !in shown(main)) openLevel(main)
        open(main, lesson) { main.findViewById<View>(R.id.lessonItemView)?.isShown == true }
    }

    /** The texts on screen. */
    fun shown(activity: Activity): List<String> {
        activity.window.decorView.apply {
            // A fixed 1080×1920 layout; a RecyclerView only creates its rows when laid out, so
            // without this, list texts would be missing.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        return texts(activity.window.decorView)
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        // Whole-text match only, and the first in depth-first order wins.
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
