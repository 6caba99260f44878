/*
 * Sends analytics events to Firebase Analytics from one singleton, with each public send method
 * building a Bundle of string parameters and passing it to logEvent under either a fixed or a
 * caller-given event name. Private getters compute the shared fields at call time: a UTC
 * timestamp, a random message id, the current network type, the app name and the signed-in user's
 * id from SharedUserDetails. These getters recompute on every read, so two fields filled from the
 * same getter in one Bundle can differ. setUserProperties attaches device and environment
 * properties to the analytics user and runs apart from the send methods, so callers choose when to
 * invoke it.
 */
package com.melvivik.ppe.providers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.melvivik.ppe.PPEApplication
import com.melvivik.ppe.R
import com.melvivik.ppe.environment.PPEEnvironmentProvider
import com.melvivik.ppe.environment.SharedUserDetails

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Kotlin initializes this object on its first access, reading the application context and the
 * Firebase Analytics instance once and keeping both for the life of the process.
 */
object AnalyticsProvider {
    private val context = PPEApplication.applicationContext()
    private val firebaseAnalytics = Firebase.analytics

    /**
     * Resource strings are looked up on every access rather than cached, so they follow the
     * resources of the current configuration.
     */
    private val deviceCategory: String
        get() = context.resources.getString(R.string.device_category)

    private val applicationName: String
        get() = context.resources.getString(R.string.app_name)

    /**
     * Maps the environment name "Prd" to "prod" and passes every other name through unchanged; the
     * !! makes this throw if sharedInstance() returns null, so it must not be read before the
     * environment provider exists.
     */
    private val currentEnvironment: String
        get() = if (PPEEnvironmentProvider.sharedInstance()!!.getName() == "Prd") "prod" else PPEEnvironmentProvider.sharedInstance()!!.getName()

    private val connectionType: String
        get() {
            // Stays "offline" whenever the manager, the active network or its capabilities or info
            // are null, and also for any transport other than Wi-Fi and cellular, such as
            // Ethernet.
            var result = "offline"
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cm?.run {
                    cm.getNetworkCapabilities(cm.activeNetwork)?.run {
                        // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular
                        // transports is reported as "wifi".
                        result = when {
                            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                            else -> "offline"
                        }
                    }
                }
            } else {
                cm?.run {
                    cm.activeNetworkInfo?.run {
                        result = when (type) {
                            ConnectivityManager.TYPE_WIFI -> "wifi"
                            ConnectivityManager.TYPE_MOBILE -> "cellular"
                            else -> "offline"
                        }
                    }
                }
            }
            return result
        }

    private val timeInGMT: String
        get(){
            // A new formatter is built on every read because SimpleDateFormat is not thread-safe;
            // the literal 'Z' in the pattern is accurate only because the zone is set to UTC here.
            val timeZone: TimeZone = TimeZone.getTimeZone("UTC")
            // Locale.US keeps Latin digits whatever the device's default locale.
            val fmt: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            fmt.timeZone = timeZone
            return fmt.format(Date())
        }

    val randomMessageId: String
        get() {
            // UUID.toString() always yields 36 characters, so the loop runs exactly once and the
            // id is one 36-character UUID string with hyphens; the 16-character floor is already
            // passed after the first append.
            val sb: StringBuffer = StringBuffer()
            while(sb.length < 16){
                sb.append(UUID.randomUUID().toString())
            }
            return sb.toString()
        }

    /**
     * Carries only a timestamp and a message id, with no network type, app name or person id.
     */
    fun sendForgotEvent(){
        val params = Bundle().apply {
            putString("TransactionLocalDt", timeInGMT)
            putString("MessageID", randomMessageId)
        }
        firebaseAnalytics.logEvent("PasswordForgot", params)
    }

    /**
     * The event name comes from the caller, so it must already meet Firebase's event-name rules;
     * this Bundle holds no person id.
     */
    fun sendNotificationEvent(eventType: String){
        val params = Bundle().apply {
            putString("TransactionLocalDt", timeInGMT)
            putString("MessageID", randomMessageId)
            putString("NetworkConnectionType", connectionType)
        }
        firebaseAnalytics.logEvent(eventType, params)

    }

    /**
     * TransactionDt and TransactionLocalDt each call timeInGMT separately, so both are UTC and may
     * differ by a few milliseconds; PersonID is put as null when the shared user id is null or
     * empty, so an empty id string is never sent.
     */
    fun sendCommonScreenView(screenName: String){
        val params = Bundle().apply {
            putString("ScreenName",screenName)
            putString("AppName",applicationName)
            putString("TransactionDt",timeInGMT)
            putString("TransactionLocalDt",timeInGMT)
            putString("MessageID",randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent("ScreenView",params)
    }

    /**
     * Same parameter set as sendCommonScreenView, but logged under the caller's event name instead
     * of "ScreenView".
     */
    fun sendCommonEvents(screenName: String, screenEvent: String){
        val params = Bundle().apply {
            putString("ScreenName",screenName)
            putString("AppName",applicationName)
            putString("TransactionDt",timeInGMT)
            putString("TransactionLocalDt",timeInGMT)
            putString("MessageID",randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent(screenEvent,params)
    }

    /**
     * Adds SeriesName to the common screen-view fields; the product and lesson variants below
     * extend this same set step by step.
     */
    fun sendSeriesListScreenView(screenTitle: String, seriesName: String){
        val params = Bundle().apply {
            putString("ScreenName",screenTitle)
            putString("SeriesName",seriesName)
            putString("AppName",applicationName)
            putString("TransactionDt",timeInGMT)
            putString("TransactionLocalDt",timeInGMT)
            putString("MessageID",randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent("ScreenView",params)
    }
    fun sendProductScreenView(screenTitle: String, seriesName: String, productId: String, productName: String){
        val params = Bundle().apply {
            putString("ScreenName",screenTitle)
            putString("SeriesName",seriesName)
            putString("ProductID",productId)
            putString("ProductName",productName)
            putString("AppName",applicationName)
            putString("TransactionDt",timeInGMT)
            putString("TransactionLocalDt",timeInGMT)
            putString("MessageID",randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent("ScreenView",params)
    }
    /**
     * The most detailed ScreenView: series, product, unit and lesson ids and names on top of the
     * common fields.
     */
    fun sendLessonScreenView(screenTitle: String, seriesName: String, productId: String, productName: String, unitId: String, unitName: String, lessonId: String, lessonName: String){
        val params = Bundle().apply {
            putString("ScreenName",screenTitle)
            putString("SeriesName",seriesName)
            putString("ProductID",productId)
            putString("ProductName",productName)
            putString("UnitID",unitId)
            putString("UnitName",unitName)
            putString("LessonID",lessonId)
            putString("LessonName",lessonName)

            putString("AppName",applicationName)
            putString("TransactionDt",timeInGMT)
            putString("TransactionLocalDt",timeInGMT)
            putString("MessageID",randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent("ScreenView",params)
    }

    /**
     * Logged under the caller's event name and without AppName; TimeOnTaskUuid is the only field
     * it shares with sendAudioVideoCloseEvent, so an open and a close can be paired only when
     * callers pass the same uniqueId to both.
     */
    fun sendAssetOpenScreenView(eventType:String,contentId: String, contentName: String, contentType: String, productId: String, unitId: String, lessonId: String, uniqueId: String){
        val params = Bundle().apply {
            putString("ContentID",contentId)
            putString("ContentName",contentName)
            putString("ContentType",contentType)
            putString("ProductID",productId)
            putString("UnitID",unitId)
            putString("LessonID",lessonId)
            putString("TimeOnTaskUuid",uniqueId)
            putString("TransactionDt",timeInGMT)
            putString("TransactionLocalDt",timeInGMT)
            putString("MessageID",randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent(eventType,params)
    }
    /**
     * Carries no TransactionDt, TransactionLocalDt or content ids; only ContentType and
     * TimeOnTaskUuid describe what is being closed.
     */
    fun sendAudioVideoCloseEvent(eventType: String,contentType: String, uniqueId: String){
        val params = Bundle().apply {
            putString("ContentType",contentType)
            putString("TimeOnTaskUuid",uniqueId)
            putString("MessageID",randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent(eventType,params)
    }
    /**
     * The caller's eventType goes into the EventAction parameter while the event itself is always
     * logged as "ScreenView"; unlike the other ScreenView methods it sends no timestamps, message
     * id or app name.
     */
    fun sendAssetScreenViewTracking(eventType: String, contentId: String, contentName: String, contentType: String, productId: String, unitId: String, lessonId: String, seriesName: String, assetScreenNumber: String, assetScreenType: String, lessonName: String, unitName: String, productName: String){
        val params = Bundle().apply {
            putString("SeriesName",seriesName)
            putString("ProductName",productName)
            putString("UnitName",unitName)
            putString("LessonName",lessonName)
            putString("EventAction",eventType)
            putString("ContentID",contentId)
            putString("ContentName",contentName)
            putString("ContentType",contentType)
            putString("ProductID",productId)
            putString("UnitID",unitId)
            putString("LessonID",lessonId)
            putString("AssetScreenIndexNumber",assetScreenNumber)
            putString("AssetScreenType",assetScreenType)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent("ScreenView",params)
    }

    /**
     * Same content fields as sendAssetScreenViewTracking minus EventAction and AssetScreenType,
     * logged under the caller's event name and also without timestamps or message id.
     */
    fun sendAssetCheckSubmitAnswer(eventType: String, contentId: String, contentName: String, contentType: String, productId: String, unitId: String, lessonId: String, seriesName: String, assetScreenNumber: String, lessonName: String, unitName: String, productName: String){
        val params = Bundle().apply {
            putString("SeriesName",seriesName)
            putString("ProductName",productName)
            putString("UnitName",unitName)
            putString("LessonName",lessonName)
            putString("ContentID",contentId)
            putString("ContentName",contentName)
            putString("ContentType",contentType)
            putString("ProductID",productId)
            putString("UnitID",unitId)
            putString("LessonID",lessonId)
            putString("AssetScreenIndexNumber",assetScreenNumber)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent(eventType,params)
    }

    /**
     * Extends the submit-answer field set with AssetResult, AssetResultMax and AssetTime, all
     * passed through as caller-formatted strings with no checking here.
     */
    fun sendAssetReport(eventType: String, contentId: String, contentName: String, contentType: String, productId: String, unitId: String, lessonId: String, seriesName: String, assetScreenNumber: String, lessonName: String, unitName: String, productName: String, assetResult: String, assetResultMax: String,assetTime: String){
        val params = Bundle().apply {
            putString("SeriesName",seriesName)
            putString("ProductName",productName)
            putString("UnitName",unitName)
            putString("LessonName",lessonName)
            putString("ContentID",contentId)
            putString("ContentName",contentName)
            putString("ContentType",contentType)
            putString("ProductID",productId)
            putString("UnitID",unitId)
            putString("LessonID",lessonId)
            putString("AssetScreenIndexNumber",assetScreenNumber)
            putString("AssetResult",assetResult)
            putString("AssetResultMax", assetResultMax)
            putString("AssetTime",assetTime)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        firebaseAnalytics.logEvent(eventType,params)
    }

    /**
     * PersonID comes from the argument rather than SharedUserDetails and is put as given, so an
     * empty string is sent as empty here, unlike the null substitution in the other methods.
     */
    fun sendNotificationStatusEvent(status: String, userId: String){
        val params = Bundle().apply {
            putString("NotificationStatus", status)
            putString("TransactionLocalDt", timeInGMT)
            putString("MessageID", randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",userId)
        }
        firebaseAnalytics.logEvent("NotificationsStatusCheck",params)
    }

    /**
     * Properties set here attach to the analytics user for events logged afterwards; reading
     * currentEnvironment throws if the environment provider is not yet available.
     */
    fun setUserProperties(){
        firebaseAnalytics.setUserProperty("DeviceBrand",Build.MANUFACTURER)
        firebaseAnalytics.setUserProperty("DeviceModel",Build.MODEL)
        firebaseAnalytics.setUserProperty("EnvironmentCode",currentEnvironment)
        // AppVersion is a fixed literal, so it changes only when this line is edited.
        firebaseAnalytics.setUserProperty("AppVersion","2.6.2")
        firebaseAnalytics.setUserProperty("DeviceType",deviceCategory)
    }

    /**
     * Also writes the activation mode to standard output before logging; the access code itself is
     * sent unchanged as the AccessCode parameter.
     */
    fun sendCodeActivatedEvent(activationCode: String, activationMode: String){
        val params = Bundle().apply {
            putString("AccessCode", activationCode)
            putString("CodeUseMode", activationMode)
            putString("TransactionLocalDt", timeInGMT)
            putString("TransactionDt", timeInGMT)
            putString("MessageID", randomMessageId)
            putString("NetworkConnectionType", connectionType)
            putString("PersonID",if(SharedUserDetails.userId.isNullOrEmpty()) null else SharedUserDetails.userId)
        }
        println(" CodeUseMode :: "+activationMode)
        firebaseAnalytics.logEvent("CodeActivated",params)
    }
}
