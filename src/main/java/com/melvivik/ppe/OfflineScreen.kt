package com.melvivik.ppe

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

/**
 * Shown when the app starts without a network. Continuing opens the main screen, which works from
 * the manifest and content already on the device.
 */
class OfflineScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)
        findViewById<Button>(R.id.offline_continue).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            // Finished so that going back from the main screen does not return here.
            finish()
        }
    }
}
