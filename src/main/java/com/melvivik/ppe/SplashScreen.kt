package com.melvivik.ppe

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.os.StatFs
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import com.melvivik.ppe.database.ScoresEntity
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.utility.UiUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.concurrent.CountDownLatch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class SplashScreen: AppCompatActivity() {
    var updateManifest = false

    private val SPLASH_TIME_OUT:Long = 1000
    private val SPLASH_TIME = 2500.toLong() //This is 2.5 seconds
    private lateinit var sharedPreferences: SharedPreferences
    private var editor = null as SharedPreferences.Editor?
    lateinit var navigation: NavController
    private val client = OkHttpClient()
    private var unLockProductList: ArrayList<String> = ArrayList()
    private var scoresList: ArrayList<ScoresEntity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        //setting splash screen image from the activity_splash layout
        val splashImage = findViewById<View>(R.id.splash_image) as ImageView
        //starting the animation for the image. Which is done in the zoom_in.xml
        val animation: Animation =
            AnimationUtils.loadAnimation(this@SplashScreen, R.anim.zoom_in)
        // A repeat count of -1 makes the zoom repeat until the activity leaves the screen.
        animation.repeatCount = -1
        splashImage.startAnimation(animation)

        //getting and setting the shared preference to store the data in the splash screen itself
        //so throughout they can access the pref with latest data
        sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        val prefEditor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit()

        //calculating the availalble storage size and display it in the emulator/device logcat
        val path: File = this.applicationContext.filesDir
        val stat = StatFs(path.toString())
        // Free bytes = block size × available blocks. For example, 4096 × 1,000,000 =
        // 4,096,000,000 bytes. The value is only logged.
        val availbleSize: Long = stat.blockSizeLong * stat.availableBlocksLong
        val size = Formatter.formatFileSize(this@SplashScreen, availbleSize)
        Log.d("format size", size)

        //initialized the singleton class and got the download path
        var environmentProvider = PPEEnvironmentProvider.sharedInstance()!!
        var downloadPath = path.toString() + environmentProvider.downloadPath
        var downloadDir = File(downloadPath)
        //if the download path doesn't exist then it will create its new.
        downloadDir.mkdirs()

        //checking the availble connectivity of the device(mobile data or Wifi)
        var networkAvailable = UiUtil.isNetworkAvailable(this@SplashScreen)
        if (networkAvailable) {
            // firstrun is set to "false" only when a network is present. Offline launches leave it
            // as it was.
            prefEditor.putString("firstrun", "false")
            prefEditor.commit()
            //if the network is available the latest manifest is fetched and saved
            val entireData: String? = manifestAPIcall()
            // No manifest came back: as when offline, the offline screen goes on with what is on the device
            if (entireData.isNullOrEmpty()) {
                startActivity(Intent(this, OfflineScreen::class.java))
                finish()
                return
            }
            var jobj = JSONObject(entireData)
            val manifestVersion = jobj.getString("config_version")
            // Drops the first character of config_version. A value of "v12" would be stored as
            // "12". An empty config_version throws here.
            val updatedString = manifestVersion.substring(1)
            SharedUserDetails.setManifestVersion(updatedString)
            prefEditor.putString("seriesList", entireData)
            prefEditor.putString("manifestNew",updatedString)
            // A second commit is needed because manifestNew and seriesList are written after the
            // first one. commit() writes synchronously on this thread.
            prefEditor.commit()
            entireData?.let { writeManifest(it) }
            }

        else {
            //network not available, open the offline screen
            Handler().postDelayed({
                val i = Intent(this, OfflineScreen::class.java)
                startActivity(i)
                finish()
            }, SPLASH_TIME_OUT)
        }
    }

    /*
     *  Fetches the manifest and waits for the answer; returns an empty string if the request fails
     *  or the server answers with an error status
     */
    private fun manifestAPIcall(): String{
        val countDownLatch = CountDownLatch(1)
        // Stays empty when onFailure runs or the answer is an error; onCreate then opens the offline
        // screen.
        var responseString = ""
        val environmentProvider = PPEEnvironmentProvider.sharedInstance()!!
        val request = Request.Builder().url(environmentProvider.manifestUrl).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // Only a successful answer is the manifest; a missing body leaves the string empty.
                if (response.isSuccessful) responseString = response.body?.string() ?: ""
                Log.d("response in splash", responseString)
                countDownLatch.countDown()
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.d("network isue",e.toString())
                countDownLatch.countDown()
            }
        })


        // Blocks the calling thread until one of the two callbacks counts down. onCreate calls
        // this, so the main thread is held for the whole request. Both callbacks must count down,
        // or this wait never returns.
        countDownLatch.await()
        return responseString

    }

    /* Check the network availability
    *    true network available
    *    false network not available
    * */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE)
        if (connectivityManager is ConnectivityManager) {
            val networkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
            return (networkInfo?.isConnected) ?: false
        }
        return false
    }


    /*
     *Write the entire manifest.json and save to the directory.
     */
    private fun writeManifest(response: String) {

        try {
            //create a text file to the manifest.json once the new manifest is fetched
            val path = this.applicationContext.filesDir.toString()
            val environmentProvider = PPEEnvironmentProvider.sharedInstance()!!
            var downloadPath = path + environmentProvider.downloadPath
            val fileDir = File(downloadPath)

            // This is the same directory that onCreate creates with mkdirs(). If that directory is
            // missing, createNewFile throws an IOException, which the catch handles.
            val manifestFile = File(fileDir, "manifest.json")
            if (!manifestFile.exists()) {
                manifestFile.createNewFile()
            }
            // FileOutputStream truncates any existing file. A new manifest therefore fully
            // replaces the old one and is never appended to it.
            val fOut = FileOutputStream(manifestFile)
            OutputStreamWriter(fOut).use { it.write(response) }
        } catch (e: IOException) {
            if (e.message != null) Log.e("file not saved   ", e.message!!)
        }
        //Define an Intent to go to the MainActivity, also when the manifest could not be saved
        Handler().postDelayed({
            val i = Intent(this, MainActivity::class.java)
            i.putExtra("updateManifest", true)
            // finish() is called before startActivity. The intent still starts, because
            // finishing only schedules this activity to close.
            finish()
            startActivity(i)
        }, SPLASH_TIME)


    }

    private fun readDefaultCourse(moduleName: String, csvFileName: String): String {
        var filedata: String? = null
        (filesDir.toString()+ File.separator + "PEMOB"+ File.separator + moduleName+ File.separator).also { filedata = it }
        val directory = File(filedata)
        val file = File(directory, csvFileName)
        // Throws FileNotFoundException if the CSV file is missing.
        val inputStream: FileInputStream = file.inputStream()
        val bufferedReader = inputStream.bufferedReader()
        val stringBuilder: StringBuilder = StringBuilder()

        // useLines strips line breaks and closes the reader. The lines are joined with no
        // separator, so "a,b\nc,d" becomes "a,bc,d".
        bufferedReader.useLines { lines ->
            lines.forEach {
                stringBuilder.append(it)
            }
        }
        val csvData = stringBuilder.toString()
        return csvData
    }

}
