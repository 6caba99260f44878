/*
 * Lets the user unlock levels with a typed access code or through the scanner, and acts on a code
 * handed in through the accessCode, fromSource and qrType extras. The keyboard Done action and the
 * check button run the same tree: a code must match one of six ScanActivity patterns, then the
 * user id read once from SharedUserDetails picks the path. Signed in and online, ValidAccessCode
 * checks it behind a validating dialog; signed out, online or not, ValidQRActivity opens with the
 * code marked as a level; signed in but offline only shows a snackbar. That user id also decides
 * whether the sign-in prompt appears.
 */
package com.melvivik.ppe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.textfield.TextInputEditText
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.providers.AnalyticsProvider
import com.melvivik.ppe.providers.ValidAccessCode
import com.melvivik.ppe.ui.ScanHelp
import com.melvivik.ppe.utility.QRValidator
import com.melvivik.ppe.utility.UiUtil

/**
 * This screen is used for scanning code or entering access code manually
 *
 */
class UnlockPracticeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_practice)
        val alreadyUnlocked = findViewById<TextView>(R.id.already_unlocked)
        val textViewTopLine = findViewById<View>(R.id.top_line)
        val textViewBottomLine = findViewById<View>(R.id.bottom_line)
        val signInButton = findViewById<TextView>(R.id.sign_in_button)
        val scanButton = findViewById<ImageButton>(R.id.scan_button)
        val closeImageView = findViewById<ImageView>(R.id.closeImageView)
        val accessCode = findViewById<TextInputEditText>(R.id.access_code_fie)
        val checkCodeButton = findViewById<Button>(R.id.check_code_button)
        val callToActionParent = findViewById<ConstraintLayout>(R.id.callto_action_parent)
        val preference = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // Read once; every listener below tests this captured value against an empty string, so a
        // later change to SharedUserDetails.userId is not seen until onCreate runs again.
        val auuid = SharedUserDetails.userId

        //Below code accepts the ppe links and access codes passed in the intent
        val newAccessCode = intent.getStringExtra("accessCode")
        val fromSource = intent.getStringExtra("fromSource")
        val qrType = intent.getStringExtra("qrType")

        // Callers put the literal string "null" in accessCode when there is no code, as the
        // sign-in button below does for LoginScreen; a missing extra is a real null, which differs
        // from "null", so in that case only the fromSource test gates this branch.
        if (newAccessCode != "null" && fromSource == "CallToAction") {
            // equals on a nullable String is false for a missing qrType, so anything other than
            // "level" goes to QRValidator for redirection.
            if (qrType.equals("level")) {
                UiUtil.loadingCommonDialog(this, getString(R.string.validating), R.drawable.validation)
                ValidAccessCode.validateAccessCode(newAccessCode, fromSource, auuid, this)
            } else {
                QRValidator.activityRedirection(newAccessCode, this, fromSource)
            }
        }

        //whenever user clicks outside tab key board will get closed
        callToActionParent.setOnClickListener {
            UiUtil.keypadRemove(this, it)
        }
        // Only IME_ACTION_DONE is consumed (handle becomes true); any other editor action returns
        // false and keeps its default handling.
        accessCode.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            var handle = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Set before the network and pattern checks, so the mode is "manual" even when the
                // code is then rejected or the device is offline.
                PPEApplication.ACTIVATION_MODE = "manual"
                val accessCc = accessCode.text.toString()
                if (UiUtil.isNetworkAvailable(this)) {
                    // Regex.matches needs the whole text to match, so leading or trailing spaces
                    // make a code fail every pattern; a match on any one of the six is enough.
                    if (ScanActivity.ppeLink1.matches(accessCc.toString()) || ScanActivity.ppeLink2.matches(
                            accessCc.toString()
                        ) || ScanActivity.prodRegularExpression.matches(accessCc.toString()) || ScanActivity.testRegularExpression.matches(
                            accessCc.toString()
                        ) ||  ScanActivity.prodLevelRegularExpression.matches(
                            accessCc.toString()
                        ) ||  ScanActivity.testLevelRegularExpression.matches(
                            accessCc.toString()
                        )
                    ) {
                        // Non-empty user id: the validating dialog goes up, then ValidAccessCode
                        // gets the code tagged with source "CallToAction".
                        if (!auuid.equals("")) {
                            UiUtil.loadingCommonDialog(
                                this,
                                getString(R.string.validating),
                                R.drawable.validation
                            )
                            ValidAccessCode.validateAccessCode(
                                accessCc,
                                "CallToAction",
                                auuid,
                                this
                            )
                        } else {
                            // Empty user id: the flag is reset before ValidQRActivity starts, and
                            // the three extras use the same keys this activity reads at launch,
                            // with qrType fixed to "level".
                            ScanActivity.isLevelsUnlocked = false
                            val validActivity = Intent(this, ValidQRActivity::class.java)
                            validActivity.putExtra("accessCode", accessCc)
                            validActivity.putExtra("fromSource", "CallToAction")
                            validActivity.putExtra("qrType", "level")
                            startActivity(validActivity)
                        }
                    } else {
                        UiUtil.showNotValidDialog(
                            "Code isn\u2019t valid. Please try again.",
                            this
                        )
                    }
                } else {
                    // Offline: the keypad is hidden first, then the path depends on the user id.
                    UiUtil.keypadRemove(this, v)
                    // Signed in but offline: the code is not checked at all; only the offline
                    // snackbar anchored to the field is shown.
                    if (!auuid.equals("")) {
                        UiUtil.commonSnackbarActivity(
                            this,
                            v,
                            getString(R.string.you_are_offline),
                            R.drawable.offline_snack
                        )
                    } else {
                        // Signed out and offline, the pattern test still runs; unlike the online
                        // signed-out branch, ScanActivity.isLevelsUnlocked is left as it was.
                        if (ScanActivity.ppeLink1.matches(accessCc.toString()) || ScanActivity.ppeLink2.matches(
                                accessCc.toString()
                            ) || ScanActivity.prodRegularExpression.matches(accessCc.toString()) || ScanActivity.testRegularExpression.matches(
                                accessCc.toString()
                            ) ||  ScanActivity.prodLevelRegularExpression.matches(
                                accessCc.toString()
                            ) ||  ScanActivity.testLevelRegularExpression.matches(
                                accessCc.toString()
                            )
                        ) {
                            val validActivity = Intent(this, ValidQRActivity::class.java)
                            validActivity.putExtra("accessCode", accessCc)
                            validActivity.putExtra("fromSource", "CallToAction")
                            validActivity.putExtra("qrType", "level")
                            startActivity(validActivity)
                        } else {
                            UiUtil.showNotValidDialog(
                                "Code isn\u2019t valid. Please try again.",
                                this
                            )
                        }
                    }
                }
                // Done is reported as handled on every path, including rejected codes and offline,
                // so the default Done handling does not also run.
                handle = true
            }
            handle
        })
        // Same decision tree as the Done action above, with the button as the snackbar anchor; a
        // change to one copy needs the same change in the other.
        checkCodeButton.setOnClickListener(View.OnClickListener {
            val accessCc = accessCode.text.toString()
            PPEApplication.ACTIVATION_MODE="manual"
            // The network is checked first, so an offline device never reaches ValidAccessCode,
            // even with a well-formed code.
            if (UiUtil.isNetworkAvailable(this)) {
                if (ScanActivity.ppeLink1.matches(accessCc.toString()) || ScanActivity.ppeLink2.matches(
                        accessCc.toString()
                    ) || ScanActivity.prodRegularExpression.matches(accessCc.toString()) || ScanActivity.testRegularExpression.matches(
                        accessCc.toString()
                    ) ||  ScanActivity.prodLevelRegularExpression.matches(
                        accessCc.toString()
                    ) ||  ScanActivity.testLevelRegularExpression.matches(
                        accessCc.toString()
                    )
                ) {
                    if (!auuid.equals("")) {
                        UiUtil.loadingCommonDialog(
                            this,
                            getString(R.string.validating),
                            R.drawable.validation
                        )
                        ValidAccessCode.validateAccessCode(
                            accessCc,
                            "CallToAction",
                            auuid,
                            this
                        )
                    } else {
                        ScanActivity.isLevelsUnlocked = false
                        val validActivity = Intent(this, ValidQRActivity::class.java)
                        validActivity.putExtra("accessCode", accessCc)
                        validActivity.putExtra("fromSource", "CallToAction")
                        validActivity.putExtra("qrType", "level")
                        startActivity(validActivity)
                    }
                } else {
                    UiUtil.showNotValidDialog(
                        "Code isn\u2019t valid. Please try again.",
                        this
                    )
                }
            } else {
                UiUtil.keypadRemove(this, it)
                if (!auuid.equals("")) {
                    UiUtil.commonSnackbarActivity(
                        this,
                        it,
                        getString(R.string.you_are_offline),
                        R.drawable.offline_snack
                    )
                } else {
                    if (ScanActivity.ppeLink1.matches(accessCc.toString()) || ScanActivity.ppeLink2.matches(
                            accessCc.toString()
                        ) || ScanActivity.prodRegularExpression.matches(accessCc.toString()) || ScanActivity.testRegularExpression.matches(
                            accessCc.toString()
                        ) ||  ScanActivity.prodLevelRegularExpression.matches(
                            accessCc.toString()
                        ) ||  ScanActivity.testLevelRegularExpression.matches(
                            accessCc.toString()
                        )
                    ) {
                        val validActivity = Intent(this, ValidQRActivity::class.java)
                        validActivity.putExtra("accessCode", accessCc)
                        validActivity.putExtra("fromSource", "CallToAction")
                        validActivity.putExtra("qrType", "level")
                        startActivity(validActivity)
                    } else {
                        UiUtil.showNotValidDialog(
                            "Code isn\u2019t valid. Please try again.",
                            this
                        )
                    }
                }
            }
        })
        callToActionParent.setOnClickListener {
            UiUtil.keypadRemove(this, it)
            // currentFocus is null when no view holds focus, so the safe call then skips
            // clearFocus.
            val view: View? = this.currentFocus
            view?.clearFocus()
        }
        //Value is not used
        val loginStatus = preference.getString("loggedInStatus", "defaultAct")
        // INVISIBLE keeps the prompt's space in the layout, so the screen does not shift between
        // signed-in and signed-out users; the sign-in listener is attached only when the prompt is
        // visible.
        if (!auuid.equals("")) {
            alreadyUnlocked.visibility = View.INVISIBLE
            textViewTopLine.visibility = View.INVISIBLE
            textViewBottomLine.visibility = View.INVISIBLE
            signInButton.visibility = View.INVISIBLE
        } else {
            alreadyUnlocked.visibility = View.VISIBLE
            textViewTopLine.visibility = View.VISIBLE
            textViewBottomLine.visibility = View.VISIBLE
            signInButton.visibility = View.VISIBLE
            signInButton.setOnClickListener(View.OnClickListener {
                val intent = Intent(this, LoginScreen::class.java)
                // The literal "null" strings mark that no code or source is passed on to
                // LoginScreen.
                intent.putExtra("accessCode", "null")
                intent.putExtra("fromSource", "null")
                intent.putExtra("qrType", "level")
                startActivity(intent)
            })
        }
        // finish() drops this screen from the back stack, so leaving the scanner does not return
        // here.
        scanButton.setOnClickListener(View.OnClickListener {
            val newScan = Intent(this, ScanActivity::class.java)
            newScan.putExtra("fromSource", "CallToAction")
            startActivity(newScan)
            finish()
        })
        val helpButton = findViewById<ImageButton>(R.id.help_button)
        helpButton.setOnClickListener(View.OnClickListener {
            val startNewActivity = Intent(this, ScanHelp::class.java)
            startActivity(startNewActivity)
        })

        closeImageView.setOnClickListener(View.OnClickListener {
            finish()
        })
    }
    override fun onResume() {
        super.onResume()
        // Sent on every resume, so coming back from help, sign-in or ValidQRActivity records the
        // screen view again.
        AnalyticsProvider.sendCommonScreenView("MyProductsAccessCode")
    }
}
