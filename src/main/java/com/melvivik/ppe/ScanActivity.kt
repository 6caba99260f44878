/*
 * Scans QR codes with the camera, decides what kind of code was read by testing the decoded text
 * against a fixed set of regular expressions, and opens the next screen with that code. onCreate
 * wires the buttons and configures the scanner view, onResume handles the camera permission and
 * starts the camera with this activity as result handler, and onPause stops it again. handleResult
 * picks a destination from the pattern matched, SharedUserDetails.userId, network availability and
 * the "fromSource" extra of the launching intent; text that matches no pattern, or is rejected by
 * QRValidator, ends in a dialog that closes the screen.
 */
package com.melvivik.ppe

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.ui.ScanHelp
import com.melvivik.ppe.utility.QRValidator
import com.melvivik.ppe.utility.UiUtil
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Acts as the scanner's ResultHandler, so each decoded QR code arrives in handleResult once the
 * handler is registered in onResume.
 */
class ScanActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {


    companion object {
        /**
         * Identifies this screen's camera permission request when the answer arrives in
         * onRequestPermissionsResult.
         */
        private const val MY_CAMERA_REQUEST_CODE = 6515
        /**
         * Held in the companion, so these flags are shared process-wide rather than per
         * ScanActivity instance.
         */
        var isLevelsUnlocked = false
        var isValidating = false
        val ppeLink1 = Regex("^((https:\\/\\/)?[english]{7}[-]{1}[dashboard]{9}[.]{1}[vendor]{6}[.]{1}[example]{7}[/]{1}[dashboard]{9}[/]{1}[access]{6}[-]{1}[code]{4}[/]{1}[activate]{8}[?][c]{1}[=]{1}[A-Z]{6}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}){1}$")
        /**
         * Same link shape as ppeLink1 except that the five trailing groups of the code have four
         * letters each.
         */
        var ppeLink2 = Regex("^(https:\\/\\/)?[english]{7}[-]{1}[dashboard]{9}[.]{1}[vendor]{6}[.]{1}[example]{7}[/]{1}[dashboard]{9}[/]{1}[access]{6}[-]{1}[code]{4}[/]{1}[activate]{8}[?][c]{1}[=]{1}[A-Z]{6}[-]{1}[A-Z]{4}[-]{1}[A-Z]{4}[-]{1}[A-Z]{4}[-]{1}[A-Z]{4}[-]{1}[A-Z]{4}$")
        /**
         * A bare access code with no link around it: six uppercase letters, then five
         * hyphen-separated groups of five.
         */
        var prodRegularExpression =
            Regex("^([A-Z]{6}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}){1}$")
        /**
         * Bare code with four-letter groups: six letters, four repetitions of "ABCD-" and a final
         * four-letter group, e.g. ABCDEF-ABCD-ABCD-ABCD-ABCD-ABCD.
         */
        var testRegularExpression =
            Regex("^([A-Z]{6}[-]{1}([A-Z]{4}[-]{1}){4}[A-Z]{4}){1}$")
        /**
         * Like ppeLink1 but with one more nine-character path segment before the access-code part
         * of the path.
         */
        var prodLevelRegularExpression =
            Regex("^((https:\\/\\/)?[english]{7}[-]{1}[dashboard]{9}[.]{1}[vendor]{6}[.]{1}[example]{7}[/]{1}[dashboard]{9}[/]{1}[dashboard]{9}[/]{1}[access]{6}[-]{1}[code]{4}[/]{1}[activate]{8}[?][c]{1}[=]{1}[A-Z]{6}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}[-]{1}[A-Z]{5}){1}$")
        /**
         * Four-letter-group variant of prodLevelRegularExpression, with the same extra path
         * segment.
         */
        var testLevelRegularExpression =
            Regex("^(https:\\/\\/)?[english]{7}[-]{1}[dashboard]{9}[.]{1}[vendor]{6}[.]{1}[example]{7}[/]{1}[dashboard]{9}[/]{1}[dashboard]{9}[/]{1}[access]{6}[-]{1}[code]{4}[/]{1}[activate]{8}[?][c]{1}[=]{1}[A-Z]{6}[-]{1}[A-Z]{4}[-]{1}[A-Z]{4}[-]{1}[A-Z]{4}[-]{1}[A-Z]{4}[-]{1}[A-Z]{4}$")
        var activityRegularExpression =
            Regex("^(ppe:\\/\\/)?[launch]{6}[=]{1}[activity]{8}[?]{1}[contentId]{9}[=]{1}[a-zA-Z0-9]{1,20}[&]{1}[unitId]{6}[=]{1}[a-z0-9]{8}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-][a-z0-9]{12}[&]{1}[lessonId]{8}[=]{1}[a-z0-9]{8}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-][a-z0-9]{12}[&]{1}[activityId]{10}[=]{1}[a-z0-9]{8}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-][a-z0-9]{12}$")
        /**
         * Same shape as activityRegularExpression but with a six-character marker after "=" and
         * only the unit and lesson ids, no activity id.
         */
        var lessonRegularExpression =
            Regex("^(ppe:\\/\\/)?[launch]{6}[=]{1}[lesson]{6}[?]{1}[contentId]{9}[=]{1}[a-zA-Z0-9]{1,20}[&]{1}[unitId]{6}[=]{1}[a-z0-9]{8}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-][a-z0-9]{12}[&]{1}[lessonId]{8}[=]{1}[a-z0-9]{8}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-]{1}[a-z0-9]{4}[-][a-z0-9]{12}$")

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        val scanCancel: Button = findViewById(R.id.scan_cancel)
        val scanHelp: Button = findViewById(R.id.scan_help)
        val scanHelpText: Button = findViewById(R.id.scan_help_text)
        // A non-null bundle means the system is recreating this screen; the task is cleared and
        // the app is started again from SplashScreen.
        if (savedInstanceState != null) {
            finishAffinity()
            startActivity(Intent(this, SplashScreen::class.java))
        }
        scanCancel.setOnClickListener {
            finish()
        }
        scanHelp.setOnClickListener {
            val intent = Intent(this@ScanActivity, ScanHelp::class.java)
            startActivity(intent)
        }
        scanHelpText.setOnClickListener {
            val intent = Intent(this@ScanActivity, ScanHelp::class.java)
            startActivity(intent)
        }
        setScannerProperties()
        // Records in the application-wide ACTIVATION_MODE that the QR code path is in use.
        PPEApplication.ACTIVATION_MODE = "QRCode"

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Puts an entry into every saved state; onCreate tests only whether the bundle is null,
        // not this key.
        outState.putBoolean("isSavedInstance", true)
        super.onSaveInstanceState(outState)
    }


    /**
     * Restricts decoding to QR codes and hides the border, laser and square finder so only the
     * camera preview shows. Each call looks the view up again by id.
     */
    private fun setScannerProperties() {
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).setFormats(listOf(BarcodeFormat.QR_CODE))
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).setAutoFocus(true)
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).setBorderColor(Color.TRANSPARENT)
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).setLaserEnabled(false)
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).setBackgroundColor(Color.TRANSPARENT)
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).setSquareViewFinder(false)
    }


    override fun onResume() {
        super.onResume()
        // Runtime permissions exist only from API 23; on older devices the camera permission is
        // granted at install and no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check for camera permission
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // If the user denied camera access before, display instructions on how to allow it via settings
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CAMERA
                    )
                ) {
                    // The rationale flag is true after an earlier refusal, so instead of asking
                    // again the user is sent towards the app's settings page.
                    try {
                        showDialog("In order to use the QR scanner, please allow the app to use your camera in the device's Settings")
                    } catch (e: Exception) {
                    }
                } else {
                    // Initial Permission Request to use camera
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        MY_CAMERA_REQUEST_CODE
                    )
                }
            }
        }

        // The camera is started and this activity registered on every resume, which also restarts
        // scanning after returning from another screen.
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).startCamera()
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).setResultHandler(this)
    }


    /**
     * Checks run in a fixed order: level links, bare codes, activity deep links, lesson links,
     * then the invalid dialog. Result.toString() yields the decoded text; a null result becomes
     * the string "null", which matches no pattern and shows the invalid dialog.
     */
    override fun handleResult(result: Result?) {
        // The !! throws if no user id has been stored; an empty string is a valid value here and
        // selects the ValidQRActivity routes below.
        val userId = SharedUserDetails.userId!!
        var url: String = ""


        when {

            (ppeLink1.matches(result.toString())) || (ppeLink2.matches(result.toString())) || (prodLevelRegularExpression.matches(
                result.toString()
            )) || (testLevelRegularExpression.matches(result.toString())) -> {
                // Takes the text after "?" and then after "=", e.g.
                // "…activate?c=ABCDEF-GHIJK-LMNOP-QRSTU-VWXYZ-ABCDE" gives
                // "ABCDEF-GHIJK-LMNOP-QRSTU-VWXYZ-ABCDE".
                val key = getURLString(result.toString())
                if (key != "") {
                    // UI work and navigation are wrapped in runOnUiThread so they run on the main
                    // thread whichever thread delivered the result.
                    runOnUiThread {
                        // The launching intent must carry a fromSource extra in this branch; the
                        // !! throws when it is absent.
                        val fromSource = intent.getStringExtra("fromSource")!!
                        when {
                            (UiUtil.isNetworkAvailable(this)) -> {
                                // With a user id, only the "CallToAction" and "codeFragment"
                                // sources navigate; any other value does nothing and the scanner
                                // screen stays open.
                                if (userId != "") {
                                    // The scanner is not finished here, so it stays on the back
                                    // stack behind UnlockPracticeActivity.
                                    if (fromSource == "CallToAction") {
                                        val intent = Intent(
                                            this@ScanActivity,
                                            UnlockPracticeActivity::class.java
                                        )
                                        intent.putExtra("accessCode", key)
                                        intent.putExtra("fromSource", fromSource)
                                        intent.putExtra("qrType", "level")
                                        startActivity(intent)
                                    } else if (fromSource == "codeFragment") {
                                        val intent = Intent(this@ScanActivity, MainActivity::class.java)
                                        intent.putExtra("accessCode", key)
                                        intent.putExtra("fromSource", fromSource)
                                        intent.putExtra("qrType", "level")
                                        intent.putExtra("codepage", true)
                                        startActivity(intent)
                                    }

                                } else {
                                        // Without a user id the code goes to ValidQRActivity
                                        // whether or not other conditions apply, and the scanner
                                        // closes.
                                        val intent = Intent(
                                        this@ScanActivity,
                                        ValidQRActivity::class.java
                                    )
                                    intent.putExtra("accessCode", key)
                                    intent.putExtra("fromSource", fromSource)
                                    intent.putExtra("qrType", "level")
                                    startActivity(intent)
                                    finish()
                                }


                            }
                            (userId != "") -> {
                                // Online check failed but a user id exists: show the offline
                                // snackbar and close after 1000 ms so the message is visible
                                // first.
                                UiUtil.commonSnackbarActivity(
                                    this@ScanActivity,
                                    window.decorView.rootView,
                                    getString(R.string.you_are_offline),
                                    R.drawable.offline_snack
                                )
                                Handler(Looper.getMainLooper()).postDelayed({
                                    finish()
                                }, 1000)


                            }
                            else -> {
                                // Offline with no user id still proceeds to ValidQRActivity; the
                                // network check does not block this case.
                                val intent = Intent(this@ScanActivity, ValidQRActivity::class.java)
                                intent.putExtra("accessCode", key)
                                intent.putExtra("fromSource", fromSource)
                                intent.putExtra("qrType", "level")
                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                }

            }

            (prodRegularExpression.matches(result.toString()) || (testRegularExpression.matches(
                result.toString()
            ))) -> {
                // For bare codes the whole scanned text is the access code, unlike link codes,
                // where getURLString extracts it.
                url = result.toString()
                if (url != "") {
                    runOnUiThread {
                        // Here fromSource may be null; a missing extra then matches neither source
                        // and, with a user id, no navigation happens.
                        val fromSource = intent.getStringExtra("fromSource")
                        when {

                            (UiUtil.isNetworkAvailable(this)) -> {

                                // Same routing as the link case, and qrType is also "level".
                                if (userId != "") {
                                    if (fromSource == "CallToAction") {

                                        val intent = Intent(
                                            this@ScanActivity,
                                            UnlockPracticeActivity::class.java
                                        )
                                        intent.putExtra("accessCode", url)
                                        intent.putExtra("fromSource", fromSource)
                                        intent.putExtra("qrType", "level")
                                        startActivity(intent)


                                    } else if (fromSource == "codeFragment") {
                                        val intent = Intent(this@ScanActivity, MainActivity::class.java)
                                        intent.putExtra("accessCode", url)
                                        intent.putExtra("fromSource", fromSource)
                                        intent.putExtra("qrType", "level")
                                        intent.putExtra("codepage", true)
                                        startActivity(intent)
                                    }

                                } else {
                                   // Without a user id the scanner closes and ValidQRActivity
                                   // receives the bare code.
                                   val intent = Intent(this@ScanActivity, ValidQRActivity::class.java)
                                    intent.putExtra("accessCode", url)
                                    intent.putExtra("fromSource", fromSource)
                                    intent.putExtra("qrType", "level")
                                    finish()
                                    startActivity(intent)

                                }
                            }
                            else -> {
                                // Offline always shows the snackbar and closes, whether or not a
                                // user id exists, unlike the link branch above.
                                UiUtil.commonSnackbarActivity(
                                    this@ScanActivity,
                                    window.decorView.rootView,
                                    getString(R.string.you_are_offline),
                                    R.drawable.offline_snack
                                )
                                Handler(Looper.getMainLooper()).postDelayed({
                                    finish()
                                }, 1000)
                            }
                        }
                    }
                }


            }
            (activityRegularExpression.matches(result.toString())) -> {
                // Activity deep links skip the network check and runOnUiThread, and the full link
                // text is passed on as accessCode with qrType "activity".
                val fromSource = intent.getStringExtra("fromSource")
                url = result.toString()
                if (userId != "") {
                    // Unlike the level branches, the CallToAction route finishes the scanner
                    // before opening UnlockPracticeActivity.
                    if (fromSource == "CallToAction") {
                        val intent = Intent(this@ScanActivity, UnlockPracticeActivity::class.java)
                        intent.putExtra("accessCode", url)
                        intent.putExtra("fromSource", fromSource)
                        intent.putExtra("qrType", "activity")
                        finish()
                        startActivity(intent)

                    } else if (fromSource == "codeFragment") {
                        val intent = Intent(this@ScanActivity, MainActivity::class.java)
                        intent.putExtra("accessCode", url)
                        intent.putExtra("fromSource", fromSource)
                        intent.putExtra("qrType", "activity")
                        intent.putExtra("codepage", true)
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(this@ScanActivity, ValidQRActivity::class.java);
                    intent.putExtra("accessCode", url)
                    intent.putExtra("fromSource", fromSource)
                    intent.putExtra("qrType", "activity")
                    finish()
                    startActivity(intent)
                }

            }

            (lessonRegularExpression.matches(result.toString())) -> {
                val fromSource = intent.getStringExtra("fromSource")
                url = result.toString()
                val sharedPreferences: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)

                // Lesson links are handed to QRValidator with the raw text and source; if it calls
                // invalid() on the callback, the same dialog as for unknown codes appears.
                QRValidator.lessonRedirection(url, this, fromSource, object : InvalidCode {
                    override fun invalid() {
                        showNotValidDialog("Code isn’t valid. Please try again.")
                    }
                })
            }

            else -> {
                // Covers any text matching none of the patterns, including a null result.
                showNotValidDialog("Code isn’t valid. Please try again.")
            }
        }


    }

    override fun onPause() {
        super.onPause()
        // Releases the camera while the screen is not visible; onResume starts it again.
        findViewById<ZXingScannerView>(R.id.qrCodeScanner).stopCamera()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only answers to this screen's own request code are handled.
        if (requestCode == MY_CAMERA_REQUEST_CODE) {

            // If camera permission is not allowed exit the scanner
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                super.onBackPressed()
            }
        }
    }

    /**
     * Returns the part after the first "=" of the part after the first "?". Callers pass only text
     * already matched by a link pattern, which contains both characters, so the code after "c="
     * comes back.
     */
    fun getURLString(url: String): String {
        return url.split("?")[1].split("=")[1]
    }

    /**
     * Non-cancelable permission dialog: the Settings button opens the app's system details page
     * and leaves the scanner, while Cancel dismisses it and finishes the screen.
     */
    fun showDialog(title: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val window = dialog.window
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        dialog.setContentView(R.layout.square_alert_box)
        val textDialog = dialog.findViewById(R.id.text_dialog) as TextView
        textDialog.text = title
        val dialogButton = dialog.findViewById(R.id.alert_ok) as Button
        dialogButton.text = "Settings"
        dialogButton.setOnClickListener(View.OnClickListener {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // NEW_TASK opens the settings page in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Builds a "package:<packageName>" URI, the form the app-details settings action uses
            // to choose which app's page to open.
            val uri = Uri.fromParts(
                "package",
                packageName, null
            )
            intent.data = uri
            startActivity(intent)
            super.onBackPressed()
        })
        val cancelButton = dialog.findViewById(R.id.alert_cancel) as Button
        cancelButton.text = "Cancel"
        cancelButton.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            finish()
        })
        dialog.show()
    }

    fun showNotValidDialog(title: String) {
        // Cannot be dismissed by back or outside touch; the only way out is the OK button, which
        // also closes the scanner.
        val dialog = Dialog(this@ScanActivity, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.alert_box)
        val window = dialog.window
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        val textDialog = dialog.findViewById(R.id.text_dialog) as TextView
        textDialog.text = title
        val dialogButton = dialog.findViewById(R.id.ok) as Button
        dialog.show()
        // OK dismisses the dialog and leaves the scanner, so an invalid code ends this screen
        // instead of scanning again.
        dialogButton.setOnClickListener {
            dialog.dismiss()
            finish()
            super.onBackPressed()
        }
    }

    /**
     * Callback passed to QRValidator.lessonRedirection so it can report a rejected lesson link
     * back to this screen.
     */
    interface InvalidCode {
        fun invalid()
    }

}
