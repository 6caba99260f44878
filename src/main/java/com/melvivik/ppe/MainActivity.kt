/*
 * MainActivity hosts four tabbed navigation graphs on a bottom bar and, on launch, reads flags
 * from the starting intent to store related data in SharedPreferences and pick the matching tab.
 * Other code can switch tabs by posting a String on the shared Otto bus, which reaches switchTabs
 * between the register in onCreate and the unregister in onDestroy. Each onStop schedules a
 * one-shot alarm seven days ahead, and the nested Receiver turns that alarm into a notification
 * that reopens the activity. onResume clears this app's notifications whenever the screen returns.
 */
package com.melvivik.ppe

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.ui.setupActionBarWithNavController
import com.google.android.exoplayer2.util.Log
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.ui.lessonDetail.LessonDetailDTO
import com.melvivik.ppe.utility.RateApp
import com.melvivik.ppe.utility.UiUtil
import com.melvivik.ppe.utility.setupWithNavController
import com.squareup.otto.Subscribe
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {
    /**
     * Holds the LiveData built by setupWithNavController, whose value is the selected tab's
     * NavController. It is null until setupBottomNavigationBar runs, so up and back handling fall
     * through to their defaults before then.
     */
    private var currentNavController: LiveData<NavController>? = null
    val REQUEST_CODE = 101
    var handler: Handler = Handler()
    /**
     * Starts true and is set to true again two seconds after each onStop through handler.
     */
    var isAppInBackground = true
    /**
     * Assigned on both branches of onCreate before the launch extras are handled, because those
     * branches set selectedItemId on it.
     */
    private lateinit var bottomNavigationView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registration is what lets Otto deliver String events to switchTabs, and it stays active
        // until onDestroy.
        PPEApplication.bus.register(this)

        if (savedInstanceState == null) {
            setupBottomNavigationBar()
        } else { // Else, need to wait for onRestoreInstanceState; the launch extras below still use the view
            bottomNavigationView = findViewById(R.id.nav_view)
        }

        val intent = this.intent
        var sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        var editor: SharedPreferences.Editor
        // The flag defaults to true, so the popup appears only on a launch before false has been
        // stored. commit writes synchronously, so a crash right after still leaves the flag set.
        if (sharedPreferences.getBoolean("firsttime", true)) {
            UiUtil.notificationPopUp(this)
            editor = sharedPreferences.edit()
            editor.putBoolean("firsttime", false).commit()
        }

        RateApp.appLaunched(this)

        // The flags are tested in a fixed order and only the first true one is acted on. An intent
        // carrying both isFromCreateAccount and productsPage opens the profile tab and stores
        // nothing in "access".
        if (intent != null && intent.getBooleanExtra("isFromCreateAccount", false)) {
            PPEApplication.setDefaultCourse(false)
            bottomNavigationView.selectedItemId = R.id.my_profile
        } else if (intent != null && intent.getBooleanExtra("productsPage", false)) {
            PPEApplication.setDefaultCourse(false)
            // commit stores these markers synchronously, so they are on disk before the tab change
            // below.
            val access = getSharedPreferences("access", MODE_PRIVATE)
            editor = access.edit()
            editor.putBoolean("activity", true)
            editor.putString("Products", "productsPage")
            editor.commit()
            bottomNavigationView.selectedItemId = R.id.mobile_navigation
        } else if (intent != null && intent.getBooleanExtra("codepage", false)) {
            PPEApplication.setDefaultCourse(false)
            val code = getIntent().getStringExtra("accessCode")
            val type = getIntent().getStringExtra("qrType")
            // When the extra equals the text "null", nothing is written and any accessCode and
            // qrType stored earlier remain.
            if (code != "null") {
                val access = getSharedPreferences("access", MODE_PRIVATE)
                editor = access.edit()
                editor.putString("accessCode", code)
                editor.putString("qrType", type)
                editor.commit()
            }
            bottomNavigationView.selectedItemId = R.id.code
        } else if (intent != null && intent.getBooleanExtra("lessonPage", false)) {
            PPEApplication.setDefaultCourse(false)
            // isUnitDownloading and isLocked default to true when the extras are absent, so a bare
            // lessonPage intent is treated as downloading and locked.
            val unitDTO = intent.getParcelableExtra<LessonDetailDTO>("childList")
            val downloadPath = intent.getStringExtra("downloadPath")
            val contentId = intent.getStringExtra("contentId")
            val isUnitDownloading = intent.getBooleanExtra("isUnitDownloading", true)
            val unitName = intent.getStringExtra("unitName")
            val unitDesc = intent.getStringExtra("unitDesc")
            val unitLocked = intent.getBooleanExtra("isLocked", true)
            var gson = Gson()
            // SharedPreferences holds only primitives and strings, so the parcelable is stored as
            // Gson JSON under "lessonDetail" in the "qrValid" file.
            val jsonString = gson.toJson(unitDTO, LessonDetailDTO::class.java)
            Log.d("lesson detailas", jsonString)
            sharedPreferences = getSharedPreferences("qrValid", MODE_PRIVATE)
            editor = sharedPreferences.edit()
            editor.putString("lessonDetail", jsonString)
            editor.putString("downloadPath", downloadPath)
            editor.putString("contentId", contentId)
            editor.putBoolean("isUnitDownloading", isUnitDownloading)
            editor.putString("lesson", "lessonPage")
            editor.putString("UnitName", unitName)
            editor.putString("UnitDesc", unitDesc)
            editor.putBoolean("isLocked", unitLocked)
            editor.commit()
            PPEApplication.setDefaultCourse(false)
            bottomNavigationView.selectedItemId = R.id.mobile_navigation
        }
    }

    /**
     * On recreation this runs after onCreate and onStart, once the fragment manager has restored
     * its fragments, and it rebuilds the tab graphs at that point.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        setupBottomNavigationBar()
    }

    /**
     * Called on first creation and when restoring state.
     */
    private fun setupBottomNavigationBar() {
        bottomNavigationView = findViewById(R.id.nav_view)
        val navGraphIds = listOf(
            R.navigation.mobile_navigation,
            R.navigation.code,
            R.navigation.my_profile,
            R.navigation.help
        )
        // Setup the bottom navigation view with a list of navigation graphs
        val controller = bottomNavigationView.setupWithNavController(
            navGraphIds = navGraphIds,
            fragmentManager = supportFragmentManager,
            containerId = R.id.nav_host_fragment,
            intent = intent
        )
        // Whenever the selected controller changes, setup the action bar.
        controller.observe(this, Observer { navController ->
            setupActionBarWithNavController(navController)
        })
        // Kept so onSupportNavigateUp and onBackPressed act on whichever tab is currently
        // selected.
        currentNavController = controller
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returns false when no controller has been set up yet or the LiveData has no value.
        return currentNavController?.value?.navigateUp() ?: false
    }

    override fun onBackPressed() {
        // Only the products destination asks for confirmation before leaving. Every other screen
        // uses the default back handling, which pops within the selected tab.
        if (currentNavController?.value?.currentDestination?.id == R.id.products) {
            exitDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Otto chooses this handler by its String parameter, so every String posted on the bus while
     * the activity is registered arrives here.
     */
    @Subscribe
    fun switchTabs(switchTab: String) {
        if (bottomNavigationView != null && switchTab.isNotEmpty()) {
            // "products" maps to the mobile_navigation tab. Empty strings and any other value are
            // ignored.
            when (switchTab) {
                "products" -> {
                    bottomNavigationView.selectedItemId = R.id.mobile_navigation
                }
                "code" -> {
                    bottomNavigationView.selectedItemId = R.id.code
                }

                "myProfile" -> {
                    bottomNavigationView.selectedItemId = R.id.my_profile
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        val mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification posted by this app, including the reminder shown by Receiver,
        // each time the activity returns to the foreground.
        mNotificationManager.cancelAll()
    }

    /**
     * Each stop reschedules the reminder for seven days after the current moment. Request code 0
     * with FLAG_UPDATE_CURRENT matches the same PendingIntent every time, so a new alarm replaces
     * the pending one instead of adding another. The reminder therefore fires a week after the
     * last time the app left the screen, and only while the reminder is on for the current
     * environment (SharedUserDetails.getNotificationStatus).
     */
    @SuppressLint("WrongConstant", "NewApi")
    override fun onStop() {
        super.onStop()
        Log.d("app ", "in background")
        val runnable: Runnable = Runnable { isAppInBackground = true }
        // Handler() binds to the looper of the thread that created the activity, so the runnable
        // runs there 2000 ms after the stop.
        handler.postDelayed(runnable, 2000)
        val calendar = Calendar.getInstance()
        val currentDate = calendar.time
        val preference = getSharedPreferences("pref", MODE_PRIVATE)
        val format = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val date = format.format(currentDate)
        val isReminder = SharedUserDetails.getNotificationStatus()
        if (isReminder) {
            val cal: Calendar = Calendar.getInstance()
            val intent: Intent = Intent(this, Receiver::class.java)
            // Receiver is targeted explicitly by class, and the intent carries no extras for
            // onReceive to read.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                this,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // A stop at 10:00 on a Monday sets the alarm for 10:00 on the following Monday in the
            // device's local calendar.
            cal.add(Calendar.DATE, 7)
            val time: Long = cal.timeInMillis
            val alarmManager: AlarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

            // set() is an inexact one-shot alarm on current Android versions, so the system may
            // delay delivery. Like any AlarmManager alarm, it does not survive a reboot.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        }
    }

    /**
     * OK calls finishAffinity, which finishes this activity and those below it in the same task.
     * setCancelable(false) means the user must choose OK or Cancel, because back and outside taps
     * do not close the dialog.
     */
    private fun exitDialog() {
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setMessage(R.string.exit_message)
            .setPositiveButton(getString(R.string.ok)) { dialog, id ->
                finishAffinity()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, id ->
                dialog.dismiss()
            }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        PPEApplication.bus.unregister(this)
    }

    /**
     * A Kotlin nested class without inner is static, so the system can create it with no reference
     * to a MainActivity instance.
     */
    class Receiver : BroadcastReceiver() {

        /**
         * The manager and channel are reassigned on every showNotification call before they are
         * read, so the lateinit fields are always set when used there.
         */
        companion object {
            var default_notification_channel_id = "com.melvivik.ppe"
            lateinit var notificationManager: NotificationManager
            lateinit var notificationChannel: NotificationChannel
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            // Only a null context stops the notification, and the incoming intent is not
            // inspected.
            if (null != context)
                showNotification(context)
        }

        fun showNotification(context: Context) {
            // Channels exist from API 26. Creating one again with the same id keeps the importance
            // the user already has, and updates only the name and description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name: CharSequence =
                    "PPETest" // The user-visible name of the channel.

                val importance = NotificationManager.IMPORTANCE_HIGH

                notificationChannel = NotificationChannel(
                    default_notification_channel_id,
                    name, importance
                )

                // Configure the notification channel.
                notificationChannel.enableVibration(true)

                notificationChannel.description = "PPETest"

                notificationChannel.lockscreenVisibility =
                    Notification.VISIBILITY_PUBLIC


                notificationManager =
                    context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                    ) as NotificationManager

                notificationManager.createNotificationChannel(
                    notificationChannel
                )

                // Tapping the notification opens MainActivity. Request code 0 with
                // FLAG_UPDATE_CURRENT reuses one PendingIntent across reminders.
                val intentAction: PendingIntent =
                    PendingIntent.getActivity(
                        context,
                        0,
                        Intent(context, MainActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                //Create notification
                val b: NotificationCompat.Builder =
                    NotificationCompat.Builder(
                        context,
                        default_notification_channel_id
                    )

                // On API 26 and later the channel decides sound, vibration and importance, so
                // these builder settings matter mainly below that level. The vibrate array
                // alternates off and on durations in milliseconds, starting with a 100 ms wait,
                // and totals 2500 ms.
                b.setSmallIcon(R.mipmap.notification_icon)
                    .setContentTitle("PPE")
                    .setContentText("Its time to practice English")
                    .setLargeIcon(
                        BitmapFactory.decodeResource(context.resources, R.mipmap.notification_icon)
                    )
                    .setContentIntent(intentAction)
                    .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setVibrate(
                        longArrayOf(
                            100,
                            200,
                            300,
                            400,
                            500,
                            400,
                            300,
                            200,
                            100
                        )
                    )
                // Fixed id 0 makes each reminder replace the previous one instead of stacking.
                notificationManager.notify(0, b.build())
            } else {
                // Below API 26 there are no channels, and the channel id passed to the builder has
                // no effect.
                notificationManager =
                    context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                    ) as NotificationManager
                val notificationIntent = Intent(
                    context,
                    MainActivity::class.java
                )
                // CLEAR_TOP removes any activities above an existing MainActivity in its task when
                // the notification is tapped.
                notificationIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )

                val intent = PendingIntent.getActivity(
                    context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )

                val bNew: NotificationCompat.Builder =
                    NotificationCompat.Builder(
                        context,
                        default_notification_channel_id
                    )

                // Only DEFAULT_SOUND is requested here, so vibration comes from the explicit
                // pattern below.
                bNew.setSmallIcon(R.mipmap.notification_icon)
                    .setContentTitle("PPE")
                    .setContentText("Its time to practice English")
                    .setLargeIcon(
                        BitmapFactory.decodeResource(context.resources, R.mipmap.notification_icon)
                    )
                    .setContentIntent(intent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setVibrate(
                        longArrayOf(
                            100,
                            200,
                            300,
                            400,
                            500,
                            400,
                            300,
                            200,
                            100
                        )
                    )

                // Uses the same id 0 as the API 26 branch, so one reminder is shown at a time on
                // every version.
                notificationManager.notify(0, bNew.build())
            }
        }
    }

}
