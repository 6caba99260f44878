/*
 * Opens each kind of lesson activity from the lesson "Hello and goodbye" and checks the player it
 * starts: audio at a chosen speed with the spoken transcript line marked, video transcript, mute
 * and full screen, a landscape transcript line, and an HTML quiz whose score is stored and shown
 * on the lesson. The class has no ServerTest base; @BeforeClass points the "ppe.server" property
 * at Screens.downloads. `play` starts the main screen, taps the activity and builds the started
 * player. The HTML test then brings `main` back to show the score. Screens.settle runs after each
 * test.
 */
package com.melvivik.ppe

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melvivik.ppe.Screens.idle
import com.melvivik.ppe.Screens.openLesson
import com.melvivik.ppe.Screens.shown
import com.melvivik.ppe.Screens.start
import com.melvivik.ppe.Screens.tap
import com.melvivik.ppe.Screens.until
import com.melvivik.ppe.database.ProductRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.concurrent.CompletableFuture

/** A lesson's activities, each opened from the lesson in the player its file needs (downloading the lesson first if need be). */
@RunWith(RobolectricTestRunner::class)
class PlayersTest {

    companion object {
        @BeforeClass @JvmStatic
        fun pointAtServer() {
            // Set once, before any test in the class builds an activity, so every test uses this
            // server.
            System.setProperty("ppe.server", Screens.downloads.url)
        }
    }

    /**
     * Set by play; only tests that call play may use it afterwards.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Test
    fun theAudioPlayerPlaysAtTheChosenSpeedAndShowsTheTranscriptLineBeingSpoken() {
        val audio = play("Listen: Hello", AudioPlayer::class.java).get()
        audio.findViewById<View>(R.id.transcriptImage).performClick()
        audio.findViewById<View>(R.id.slowSpeedLayout).performClick()
        audio.findViewById<View>(R.id.playImage).performClick()
        // Five seconds of clock time at the slow speed chosen above.
        idle(5)

        // half speed: 2.5 s of audio in 5 s
        assertEquals("0:02", audio.findViewById<TextView>(R.id.timeLapsedText).text.toString())
        // The spoken line is the one rendered with the highlight background.
        assertEquals(listOf("Nice to meet you."), highlighted(audio.findViewById(R.id.transcript_text)))
    }

    @Test
    fun aTranscriptWithoutLinesOpensAsAnEmptyPanel() {
        val app = RuntimeEnvironment.getApplication()
        // Writes an empty transcript and audio file into a folder of their own; the player is
        // started directly with the extras it reads, bypassing the lesson.
        val folder = File(app.filesDir, "no-lines").apply { mkdirs() }
        File(folder, "transcript.srt").writeText("")
        File(folder, "audio.mp3").writeText("")
        val audio = Robolectric.buildActivity(AudioPlayer::class.java, Intent(app, AudioPlayer::class.java).putExtra("path", "$folder/audio.mp3")
            .putExtra("activityId", "A1").putExtra("title", "Listen").putExtra("lessonId", "L1").putExtra("unitId", "U1").putExtra("productId", "P1")).setup().get()
        audio.findViewById<View>(R.id.transcriptImage).performClick()
        idle(2)
        // The transcript panel must still open when the transcript has no lines.
        assertTrue(audio.findViewById<ListView>(R.id.transcript_text).isShown)
    }

    @Test
    fun theVideoPlayerShowsItsTranscriptMutesAndGoesFullScreen() {
        val video = play("Watch: At the café", VideoPlayer::class.java).get()
        video.findViewById<View>(R.id.transcript_image).performClick()
        video.findViewById<View>(R.id.playImage).performClick()
        idle(2)

        val transcript = video.findViewById<ListView>(R.id.transcript_video_text)
        assertTrue(transcript.isShown)
        assertEquals(listOf("Welcome to the café."), highlighted(transcript))
        video.findViewById<View>(R.id.speaker_image).performClick()
        // After the tap, the speaker's description reads "Mute Volume".
        assertEquals("Mute Volume", video.findViewById<View>(R.id.speaker_image).contentDescription)
        video.findViewById<View>(R.id.fullScreenImage).performClick()
        // Full screen asks for sensor landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.requestedOrientation)
    }

    @Test
    fun inLandscapeTheTranscriptLineClearsOnceNoLineIsSpoken() {
        val video = play("Watch: At the café", VideoPlayer::class.java)
        // The qualifier must be set before recreate, so the new activity is built with the
        // landscape layout that holds transcript_land.
        RuntimeEnvironment.setQualifiers("+land")
        val turned = video.recreate().get()
        turned.findViewById<View>(R.id.transcript_image).performClick()
        turned.findViewById<View>(R.id.playImage).performClick()
        val line = turned.findViewById<TextView>(R.id.transcript_land)
        assertTrue(until { line.text.toString() == "Welcome to the café." })
        idle(2)
        // Two seconds after the line appeared, no line is spoken and the text is empty.
        assertEquals("", line.text.toString())
    }

    @Test
    fun theHtmlActivityScoreIsKeptAndShownOnTheLesson() {
        val quiz = play("Quiz: Greetings", ActivityPlayer::class.java).get()
        val page = shadowOf(quiz.findViewById<WebView>(R.id.webview))
        // The page loaded is index.html inside the activity's own folder.
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.endsWith("/C-EVERYDAY-1-U1-L1-A3/index.html"))
        // what the page's Check button sends
        (page.getJavascriptInterface("Android") as ActivityPlayer).postMessage(
            """{"type":"event","meta":{"eventName":"AssetResult"},"payload":{"AssetResult":2,"AssetResultMax":2,"AssetTime":12.5,"EventAction":"CheckAnswer"}}""")
        assertEquals(listOf("C-EVERYDAY-1-U1-L1-A3 2/2"), CompletableFuture<List<String>>().also { f ->
            ProductRepository(quiz).getAllScoresData { f.complete(it!!.map { s -> "${s.activityId} ${s.correctAnswer}/${s.totalQuestions}" }) } }.get())

        // `main` was stopped in play when the player opened; restarting it makes the lesson show
        // the new score.
        main.restart().start().resume()
        idle()
        assertTrue(shown(main.get()).toString(), "Latest score: 2/2" in shown(main.get()))
    }

    /**
     * Runs the shared Screens cleanup after each test.
     */
    @After
    fun settle() = Screens.settle()

    /** Taps the activity in lesson "Hello and goodbye" and opens the player the app starts for it. */
    private fun <T : android.app.Activity> play(activity: String, player: Class<T>): ActivityController<T> {
        main = start()
        openLesson(main.get(), "Hello and goodbye")
        tap(main.get(), activity)
        var started: Intent? = null
        // The player opens once the lesson's download is done; where that takes longer, the user taps again.
        repeat(2) { if (started == null && !until { shadowOf(main.get()).nextStartedActivity?.also { started = it } != null }) tap(main.get(), activity) }
        assertEquals(player.name, started!!.component!!.className)
        // Stops the main screen as if the player had come to the front.
        main.pause().stop()
        return Robolectric.buildActivity(player, started).setup()
    }

    private fun highlighted(list: ListView): List<String> {
        val colour = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.blue_text_color)
        // Renders every adapter row, not only the rows on screen, and keeps those whose background
        // is a ColorDrawable of blue_text_color.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView }
            .filter { (it.background as? ColorDrawable)?.color == colour }.map { it.text.toString() }
    }
}
