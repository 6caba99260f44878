/*
 * Publishes the running Application object and a single Otto Bus through companion fields, and
 * holds process-wide flags for default course and activation item. onCreate initialises the
 * environment provider, applies the environment name saved under "ppe_env_config" (empty when
 * unset), sets analytics user properties, then starts the download module with a context that
 * returns this instance.
 */
package com.melvivik.ppe

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import com.melvivik.ppe.downloadmanager.DownloadManagerContext
import com.melvivik.ppe.downloadmanager.DownloadManagerModule
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.providers.AnalyticsProvider
import com.squareup.otto.Bus

class PPEApplication : Application() {

    companion object {
        private var instance: PPEApplication? = null
        private var defaultCourse : Boolean = true
        fun setDefaultCourse(defaultCourse: Boolean) { this.defaultCourse = defaultCourse }
        fun isDefaultCourse() = defaultCourse
        var ACTIVATION_MODE : String = ""
        var ITEM_ID : String = ""
        var ITEM_NAME : String = ""

        private var busInstance: Bus? = null
        fun applicationContext() : PPEApplication {
            return instance!!
        }
        val bus : Bus
            get() = this.busInstance!!
    }

    /**
     * Runs at construction, before onCreate, so applicationContext() and bus are set from then on;
     * their !! would throw if read earlier.
     */
    init {
        instance = this
        busInstance = Bus()
    }

    override fun onCreate() {
        super.onCreate()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // initialize is called here before sharedInstance() is used on the next lines.
        PPEEnvironmentProvider.initialize(this)
        val environment = prefs.getString("ppe_env_config", "")!!
        PPEEnvironmentProvider.sharedInstance()!!.setEnvironment(environment)

        AnalyticsProvider.setUserProperties()

        DownloadManagerModule.initalize(object : DownloadManagerContext() {
            override fun getApplicationContext(): Context {
                return PPEApplication.instance!!
            }
        })
    }
}
