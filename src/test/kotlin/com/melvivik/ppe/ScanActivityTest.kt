/*
 * Robolectric tests that drive the QR scanner from the unlock screen and from the main screen's
 * code tab, handing it decoded text directly and following the activities it starts. Each test
 * first sets up a signed-in user and what the server or local storage holds: a paid access code,
 * an unlock row or a copied media file. It then asserts which screen opens next and with which
 * extras. The scanner is always built from the intent its caller just started, so the caller's
 * scan-button click must come before scan(). The unit, lesson and activity ids in links and
 * folders are read from the server's level tree, so they match what the app itself resolves.
 */
package com.melvivik.ppe

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.melvivik.ppe.database.ProductUnlockRepository
import com.melvivik.ppe.database.ProductUnlocked
import com.melvivik.ppe.downloadmanager.DownloadConstants
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.utility.QRValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest : ServerTest() {

    /**
     * JUnit makes a new instance for each test, so this is the application Robolectric created for
     * the current test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Robolectric keeps the process but gives each test a new app: its download folder, as a new process computes it. */
    @Before
    fun downloadFolder() {
        // DOWNLOAD_DIR is a global that outlives each test's app, so it is recomputed from this
        // app's filesDir. The path is a plain concatenation with no separator added, and the
        // File(DOWNLOAD_DIR, ...) paths in the tests depend on it.
        DownloadConstants.DOWNLOAD_DIR = app.filesDir.absolutePath + PPEEnvironmentProvider.sharedInstance()!!.downloadPath
    }

    /** The scanner as [from] opens it, handed [text] as the camera library hands a decoded QR code. */
    private fun scan(from: android.app.Activity, text: String): ScanActivity {
        // Granted before the activity is built, so its setup runs with camera access already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Takes and removes the intent the caller started, so the scanner gets the caller's
        // extras; a second scan needs a new click first.
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // A Result with no raw bytes and no result points, passed straight to handleResult so the
        // camera is never used.
        scanner.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        // Runs what the result posted to the main looper, so any started activity or dialog is
        // recorded before returning.
        shadowOf(Looper.getMainLooper()).idle()
        return scanner
    }

    @Test
    fun aScannedAccessCodeLinkOnTheUnlockScreenIsRedeemedAsTheTypedCodeIs() {
        // The server now treats this code as paid for the product id, so redeeming it grants that
        // product.
        server.payFor("QRCODE-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "P-EVERYDAY-2")
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-scan", "loggedIn", "GB", true)
        val unlock = Robolectric.buildActivity(UnlockPracticeActivity::class.java).setup().get()
        unlock.findViewById<View>(R.id.scan_button).performClick()
        // The link carries the code in its c query parameter.
        val scanner = scan(unlock, "https://english-dashboard.vendor.example/dashboard/access-code/activate?c=QRCODE-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE")

        // The scanner does not redeem the code itself: it reopens the unlock screen with the code
        // as the accessCode extra.
        val next = shadowOf(scanner).nextStartedActivity
        assertEquals(UnlockPracticeActivity::class.java.name, next.component!!.className)
        assertEquals("QRCODE-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", next.getStringExtra("accessCode"))
        val screen = Robolectric.buildActivity(UnlockPracticeActivity::class.java, next).setup().get()
        // Setting up the screen with that intent redeems the code over the network; until() polls
        // for up to 10 s for the next start.
        assertTrue(Screens.until { shadowOf(screen).peekNextStartedActivity() != null })
        val products = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, products.component!!.className)
        assertTrue(products.getBooleanExtra("productsPage", false))
        // The unlock is stored locally under the same user id that setUserDetails gave.
        assertTrue(QRValidator.getUnlockedData(screen, "U-scan", "P-EVERYDAY-2"))
    }

    /** Everyday English 2's tree as the content server has it, from which its QR codes are printed. */
    private fun tree(): JSONObject {
        // Asks for the node's descendants down to level 10, sending an apikey header.
        val call = URL(server.url + "/content/v1/node/CEVERYDAY2/1.0/descendants/level/10").openConnection()
        call.setRequestProperty("apikey", "ppe-api-key")
        // The whole body is read as text and parsed; HttpURLConnection throws on an error status,
        // so a failed call fails the test here.
        return JSONObject(call.getInputStream().reader().readText())
    }

    /**
     * Throws JSONException if there is no children array or no entry at i.
     */
    private fun JSONObject.child(i: Int) = getJSONArray("children").getJSONObject(i)

    /**
     * Last segment of the uid; for "a/b/c" this is "c", and a uid with no slash is returned whole.
     */
    private fun JSONObject.tail() = getString("uid").substringAfterLast("/")

    /** Scans [link] from the code tab; returns the main screen the scanner opens. */
    private fun scanFromCodeTab(main: MainActivity, link: String): MainActivity {
        // Drops intents left from earlier screens, so the one read after the scan belongs to this
        // scan.
        shadowOf(app).clearNextStartedActivities()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.code
        Screens.idle()
        main.findViewById<View>(R.id.scan_button).performClick()
        val next = shadowOf(scan(main, link)).nextStartedActivity
        // The main screen built from the scanner's intent handles the link during setup and idle;
        // callers read its dialog or its next started activity.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { Screens.idle() }
    }

    /**
     * Null when there is no dialog or it has no such text view.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_dialog)?.text?.toString()

    @Test
    fun aScannedActivityLinkOpensTheDownloadedActivityOrAsksToUnlockOrDownloadIt() {
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-activity", "loggedIn", "GB", true)
        val main = Screens.start().get()
        // Unlike the lesson test, this one opens the level before scanning.
        Screens.open(main, "Everyday English") { "Everyday English 2" in Screens.shown(main) }
        Screens.open(main, "Everyday English 2") { "Travel" in Screens.shown(main) }
        val unit = tree().child(0)
        val lesson = unit.child(0)
        val activity = lesson.child(0)
        // Only the content id is fixed; the other three ids are the tails of the tree's uids.
        val link = "ppe://launch=activity?contentId=CEVERYDAY2&unitId=${unit.tail()}&lessonId=${lesson.tail()}&activityId=${activity.tail()}"

        scanFromCodeTab(main, link)
        // No unlock row exists yet, so the scan stops at this dialog and opens nothing.
        assertEquals("Unlock the product and scan again", dialogText())

        // Writes the row that redeeming a code would write, skipping the server.
        ProductUnlockRepository(app).insertOrUpdateProductUnlocked(ProductUnlocked().apply { userId = "U-activity"; productIds = listOf("P-EVERYDAY-2") })
        scanFromCodeTab(main, link)
        // Gives this now-unlocked path more main-looper time before the dialog is read.
        Screens.idle()
        assertEquals("Download the content and scan again", dialogText())

        // where the unit's download puts it
        val folder = File(DownloadConstants.DOWNLOAD_DIR, "EverydayEnglish/${unit.getString("id")}/${lesson.getString("id")}/${activity.getString("id")}")
        // copyTo creates the missing parent folders and throws if the target already exists.
        File(server.data, "assets/hello-audio/hello.mp3").copyTo(File(folder, "hello.mp3"))
        val player = shadowOf(scanFromCodeTab(main, link)).nextStartedActivity
        assertEquals(AudioPlayer::class.java.name, player.component!!.className)
        // The player receives the path of the copied file itself.
        assertEquals(File(folder, "hello.mp3").path, player.getStringExtra("path"))
        val audio = Robolectric.buildActivity(AudioPlayer::class.java, player).setup().get()
        // The shown texts become the failure message.
        assertTrue(Screens.shown(audio).toString(), "Listen: Tickets" in Screens.shown(audio))
    }

    @Test
    fun aScannedLessonLinkOpensTheLessonWhoseDownloadedActivityPlays() {
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-lesson", "loggedIn", "GB", true)
        // The unlock row is written before the app starts.
        ProductUnlockRepository(app).insertOrUpdateProductUnlocked(ProductUnlocked().apply { userId = "U-lesson"; productIds = listOf("P-EVERYDAY-2") })
        val main = Screens.start().get()
        val unit = tree().child(1)
        val lesson = unit.child(0)
        val activity = lesson.child(0)
        // Only the video file is placed, under the second unit's first lesson's first activity.
        File(server.data, "assets/hello-video/hello.mp4").copyTo(File(DownloadConstants.DOWNLOAD_DIR,
            "EverydayEnglish/${unit.getString("id")}/${lesson.getString("id")}/${activity.getString("id")}/hello.mp4"))

        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.code
        Screens.idle()
        main.findViewById<View>(R.id.scan_button).performClick()
        // Unlike scanFromCodeTab, no intents are cleared here and the next start is polled for.
        val scanner = scan(main, "ppe://launch=lesson?contentId=CEVERYDAY2&unitId=${unit.tail()}&lessonId=${lesson.tail()}")
        // the level was never opened: its tree is fetched first
        assertTrue(Screens.until { shadowOf(scanner).peekNextStartedActivity() != null })
        val page = Robolectric.buildActivity(MainActivity::class.java, shadowOf(scanner).nextStartedActivity).setup().get()
        // Waits for the lesson page to list the activity.
        assertTrue(Screens.until { "Watch: In a shop" in Screens.shown(page) })

        Screens.tap(page, "Watch: In a shop")
        val player = shadowOf(page).nextStartedActivity
        assertEquals(VideoPlayer::class.java.name, player.component!!.className)
        // The player is given the activity id, not a file path as the audio player was.
        assertEquals(activity.getString("id"), player.getStringExtra("activityId"))
    }
}
