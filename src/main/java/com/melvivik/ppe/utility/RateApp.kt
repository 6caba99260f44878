/*
 * Tracks launches and the first-launch time in the default shared preferences, and shows a rating
 * dialog once both reach their thresholds. appLaunched must run first on each start because it
 * sets prefs, which showRateDialog, reset and setRatingStatus all read. Accepting marks rating
 * done, while declining or a stale window resets the counters. A stored version string different
 * from the built-in one clears the done flag, so the prompt can return.
 */
package com.melvivik.ppe.utility

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.preference.PreferenceManager
import com.melvivik.ppe.R

object RateApp {
    private const val APP_NAME = "com.melvivik.ppe"
    private const val RATING_LAUNCH_COUNT = "launch_count"
    private const val RATING_LAUNCH_DATE = "date_launch"
    private const val RATING_DONE = "rating_done"
    private const val RATING_VERSION = "version"

    /** number of milliseconde in a day   */
    private const val RATING_ONE_DAY_MILLISECONDE: Long = 86400000
    private const val LAUNCHES_UNTIL_PROMPT = 7
    private const val DAYS_UNTIL_PROMPT = 7
    /**
     * Assigned only in appLaunched, so the private helpers depend on it having run first.
     */
    private lateinit var prefs: SharedPreferences
    fun appLaunched(mContext: Context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val editor = prefs.edit()
        // The non-null default means a missing key yields an empty string, which marks the first
        // run.
        val version: String = prefs.getString(RATING_VERSION, "")!!
        if (version.isEmpty()) {
            editor.putString(RATING_VERSION, "2.6.2")
        } else if (version != "2.6.2") {
            editor.putString(RATING_VERSION, "2.6.2")
            // apply updates the in-memory preferences at once, so the read of RATING_DONE below
            // already sees false.
            setRatingStatus(false)
        }
        editor.apply()
        if (prefs.getBoolean(RATING_DONE, false)) return
        val editRating = prefs.edit()
        // The first counted launch stores 1.
        val launch_count = prefs.getLong(RATING_LAUNCH_COUNT, 0) + 1
        editRating.putLong(RATING_LAUNCH_COUNT, launch_count)

        // Get date of first launch
        var date_firstLaunch = prefs.getLong(RATING_LAUNCH_DATE, 0)
        // Zero means unset, which is also what reset writes to restart the window.
        if (date_firstLaunch == 0L) {
            date_firstLaunch = System.currentTimeMillis()
            editRating.putLong(RATING_LAUNCH_DATE, date_firstLaunch)
        }

        // Wait at least n days before opening
        editRating.apply()
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // DAYS_UNTIL_PROMPT times a Long is Long arithmetic: 7 * 86400000 = 604800000 ms, so
            // from the seventh launch on, the dialog appears once seven days have passed since the
            // first launch.
            if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * RATING_ONE_DAY_MILLISECONDE) {
                showRateDialog(mContext)
            }
        } else {
            // Fewer than seven launches within seven days restarts both counters, so all seven
            // launches must fall inside one window.
            if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * RATING_ONE_DAY_MILLISECONDE) {
                reset()
            }
        }
    }

    private fun showRateDialog(mContext: Context) {
        val builder = AlertDialog.Builder(mContext, R.style.MyDialogTheme)
        builder.setTitle(mContext.resources.getString(R.string.rate_app))
        builder.setMessage(mContext.resources.getString(R.string.rate_app_msg))
        // Marking done also resets the counters, and later launches then stop at the RATING_DONE
        // check.
        builder.setPositiveButton(
            mContext.resources.getString(R.string.sure)
        ) { dialog, which ->
            setRatingStatus(true)
            // A device without an app store has nothing to open the market link with.
            try {
                mContext.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.melvivik.ppe")
                    )
                )
            } catch (e: ActivityNotFoundException) {
            }
        }
        builder.setNegativeButton(
            mContext.resources.getString(R.string.later)
        ) { dialog, which ->
            dialog.dismiss()
            // Choosing later restarts the count, so another seven launches over seven days are
            // needed.
            reset()
        }
        val mRateDialog = builder.create()
        // Back or an outside tap can't dismiss it, so one of the two buttons must be chosen.
        mRateDialog.setCancelable(false)
        mRateDialog.show()
    }

    private fun reset() {
        val editor = prefs.edit()
        editor.putLong(RATING_LAUNCH_COUNT, 0L)
        editor.putLong(RATING_LAUNCH_DATE, 0L)
        // Rewriting the version keeps the mismatch branch in appLaunched from firing on the next
        // start.
        editor.putString(RATING_VERSION, "2.6.2")
        editor.apply()
    }

    private fun setRatingStatus(isDone: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(RATING_DONE, isDone)
        editor.apply()
        reset()
    }
}
