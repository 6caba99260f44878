package com.melvivik.ppe

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.standin.StandInServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): starts the stand-in server, points the app
 * at it (ppe.server), lets Robolectric start the launcher activity as Android would, follows the app
 * to its main screen and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    companion object {
        /**
         * Created when the class loads, started only in startServer.
         */
        private val server = StandInServer()

        // before Robolectric creates PPEApplication, which reads the setting
        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty("ppe.server", server.start().url)
        }
    }

    @Test
    fun start() {
        val launcher = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        show(launcher)
        // Three seconds of looper time, so the splash's delayed start has fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The next activity is loaded by the class name in the splash's intent, so whatever screen
        // it opens is shown.
        val main = Robolectric.buildActivity(Activity::class.java.classLoader!!
            .loadClass(shadowOf(launcher).nextStartedActivity.component!!.className) as Class<Activity>,
            shadowOf(launcher).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show(main)
        server.stop()
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        print(root, "  ")
    }

    private fun print(view: View, indent: String) {
        // A hidden view hides its whole subtree.
        if (!view.isShown) return
        // BottomNavigationView must come before ViewGroup, which it also is. Its tab titles come
        // from its menu, not from child text views.
        when (view) {
            is BottomNavigationView -> println(indent + "[tabs] " + (0 until view.menu.size()).joinToString(" | ") { view.menu.getItem(it).title })
            is TextView -> if (view.text.isNotBlank()) println(indent + view.text)
            is ViewGroup -> (0 until view.childCount).forEach { print(view.getChildAt(it), indent) }
        }
    }
}
