package com.melvivik.ppe

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melvivik.ppe.utility.UiUtil

/**
 * A valid code or link reached a signed-out user. Signing in carries the accessCode, fromSource
 * and qrType extras on, so the code is handled once the user is known; closing asks whether to
 * leave.
 */
class ValidQRActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_valid_qr)
        // A missing fromSource becomes an empty string for the leave dialog.
        val fromSource = intent.getStringExtra("fromSource") ?: ""

        findViewById<TextView>(R.id.sign_in_button).setOnClickListener {
            val login = Intent(this, LoginScreen::class.java)
            // Copies every extra, including accessCode, fromSource and qrType, which LoginScreen
            // reads.
            login.putExtras(intent)
            startActivity(login)
            finish()
        }
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            UiUtil.showLeaveCourseDialog(this, fromSource)
        }
    }
}
