package com.melvivik.ppe

import android.Manifest
import android.os.Looper
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.utility.QRValidator
import com.melvivik.standin.StandInServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer().start()
            System.setProperty("ppe.server", server.url)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The scanner as [from] opens it, handed [text] as the camera library hands a decoded QR code. */
    private fun scan(from: android.app.Activity, text: String): ScanActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        scanner.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        shadowOf(Looper.getMainLooper()).idle()
        return scanner
    }

    @Test
    fun aScannedAccessCodeLinkOnTheUnlockScreenIsRedeemedAsTheTypedCodeIs() {
        server.payFor("QRCODE-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "P-EVERYDAY-2")
        SharedUserDetails.setUserDetails("Doe", "Jane", "U-scan", "loggedIn", "GB", true)
        val unlock = Robolectric.buildActivity(UnlockPracticeActivity::class.java).setup().get()
        unlock.findViewById<View>(R.id.scan_button).performClick()
        val scanner = scan(unlock, "https://english-dashboard.vendor.example/dashboard/access-code/activate?c=QRCODE-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE")

        val next = shadowOf(scanner).nextStartedActivity
        assertEquals(UnlockPracticeActivity::class.java.name, next.component!!.className)
        assertEquals("QRCODE-AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", next.getStringExtra("accessCode"))
        val screen = Robolectric.buildActivity(UnlockPracticeActivity::class.java, next).setup().get()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (shadowOf(screen).peekNextStartedActivity() != null) break
            Thread.sleep(50)
        }
        val products = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, products.component!!.className)
        assertTrue(products.getBooleanExtra("productsPage", false))
        assertTrue(QRValidator.getUnlockedData(screen, "U-scan", "P-EVERYDAY-2"))
    }
}
