/*
 * Builds analytics payloads for the sign-in and create-account screens. Each event function
 * returns a new Bundle with three strings: the screen name, the event name, and an event_parameter
 * string from eventParameters. That string gathers device, app, environment, date and language
 * values and flattens them into one line of text. Nothing is cached or shared between calls, so
 * every event reads the device values and the current time again when it is built. The functions
 * can be called in any order.
 */
package com.dratetia.auth.analytics

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.utils.formatLocalDate
import com.dratetia.auth.utils.getAppLanguage
import com.dratetia.auth.utils.getCurrentDeviceId
import com.dratetia.auth.utils.getTimeZoneOffSetNumber
import com.dratetia.auth.utils.isTablet
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Collects the common values into a temporary Bundle only so they can be flattened; the Bundle
 * itself is discarded and only the joined text is returned. The build number and operating system
 * code are fixed strings, while device type depends on isTablet of the application context.
 */
fun eventParameters(context: Context): String {
    val data = Bundle().apply {
        putString(EventConstants.DEVICE_ID, getCurrentDeviceId(context))//Device ID
        putString(EventConstants.APP_ID, context.applicationContext.packageName)//App ID
        putString(EventConstants.APP_BUILD_NUMBER, "1")//App Build Number
        putString(
            EventConstants.DEVICE_TYPE,
            if (context.applicationContext.isTablet()) "Tablet" else "Phone"
        )//Device Type
        putString(
            EventConstants.DEVICE_BRAND_NAME,
            Build.BRAND
        )//device_brand_name
        putString(
            EventConstants.DEVICE_TIMEZONE_OFFSET,
            getTimeZoneOffSetNumber()
        )//user_timezone_offset
        putString(EventConstants.DEVICE_OS_CODE, "Android")//operating_system_code
        putString(EventConstants.DEVICE_MODEL_NAME, Build.MODEL)//mobile_model
        putString(
            EventConstants.APP_ENV_CODE,
            Environment.currentEnvironment.value
        )//environment_code
        // A Date holds an instant, so the UTC zone of the Calendar does not change its value; how
        // the date appears in transaction_dt is decided by formatLocalDate.
        val date = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time
        putString(
            EventConstants.TRANSACTION_DATE,
            date.formatLocalDate()
        )//transaction_dt
        putString(
            EventConstants.APP_LANGUAGE_CODE,
            getAppLanguage().uppercase(Locale.getDefault())
        ) //App Language Code
    }
    // Joins each key and value as key=value separated by a comma and space, for example
    // person_device_id=abc, app_id=x.y. Pairs come in the order the Bundle's key set yields, which
    // need not match the order of the put calls, and a null value is written as the text null.
    return data.keySet().joinToString(", ") { key -> "$key=" + data[key] }
}



/**
 * Every event builder below follows the same shape: a fresh Bundle holding screen_name, event_name
 * and the flattened event_parameter text from eventParameters.
 */
fun signInScreenOpenEvents(context: Context): Bundle {
    val bundle = Bundle()
    bundle.putString(
        EventConstants.SCREEN_NAME,
        EventConstants.SCREEN_LOGIN
    )//screen_name
    bundle.putString(
        EventConstants.EVENT_NAME,
        EventConstants.SIGN_IN_DISPLAY
    )//eve name: loginPageOpen
    bundle.putString(EventConstants.EVENT_PARAMETER, eventParameters(context))
    return bundle
}

fun googleSignInClickEvent(context: Context): Bundle {
    val googleSignInClick = Bundle()
    googleSignInClick.putString(
        EventConstants.SCREEN_NAME,
        EventConstants.SCREEN_LOGIN
    )//screen_name
    googleSignInClick.putString(
        EventConstants.EVENT_NAME,
        EventConstants.GOOGLE_SIGN_IN_CLICK
    )//eve name
    googleSignInClick.putString(EventConstants.EVENT_PARAMETER, eventParameters(context))
    return googleSignInClick
}

fun signInFailedEvent(context: Context): Bundle {
    val login = Bundle()
    login.putString(EventConstants.SCREEN_NAME, EventConstants.SCREEN_LOGIN)//screen_name
    login.putString(
        EventConstants.EVENT_NAME,
        EventConstants.SIGN_IN_FAILED
    )//eve name
    login.putString(EventConstants.EVENT_PARAMETER, eventParameters(context))
    return login
}

fun tapOnCreateAccountLinkEvent(context: Context): Bundle {
    val loginTapOnCreateAccountLink = Bundle()
    loginTapOnCreateAccountLink.putString(
        EventConstants.SCREEN_NAME,
        EventConstants.SCREEN_LOGIN
    )//screen_name
    loginTapOnCreateAccountLink.putString(
        EventConstants.EVENT_NAME,
        EventConstants.TAP_CREATE_ACCOUNT_LINK
    )//eve name
    loginTapOnCreateAccountLink.putString(
        EventConstants.EVENT_PARAMETER,
        eventParameters(context)
    )
    return loginTapOnCreateAccountLink
}

/**
 * Unlike the other builders, this one reports the create-account screen rather than the login
 * screen.
 */
fun createAccountEvent(context: Context): Bundle {
    val createAccountClick = Bundle()
    createAccountClick.putString(
        EventConstants.SCREEN_NAME,
        EventConstants.SCREEN_CREATE_ACCOUNT
    )//screen_name
    createAccountClick.putString(
        EventConstants.EVENT_NAME,
        EventConstants.TAP_CREATE_ACCOUNT_BUTTON
    )//eve name

    createAccountClick.putString(EventConstants.EVENT_PARAMETER, eventParameters(context))
    return createAccountClick
}

fun tapOnSignHelpLink(context: Context): Bundle {
    val loginTapOnSignHelpLink = Bundle()
    loginTapOnSignHelpLink.putString(
        EventConstants.SCREEN_NAME,
        EventConstants.SCREEN_LOGIN
    )//screen_name
    loginTapOnSignHelpLink.putString(
        EventConstants.EVENT_NAME,
        EventConstants.TAP_SIGNIN_HELP_LINK
    )//eve name
    loginTapOnSignHelpLink.putString(
        EventConstants.EVENT_PARAMETER,
        eventParameters(context)
    )
    return loginTapOnSignHelpLink
}

fun signInSuccessEvent(context: Context): Bundle {
    val loginSuccess = Bundle()
    loginSuccess.putString(EventConstants.SCREEN_NAME, EventConstants.SCREEN_LOGIN)//screen_name
    loginSuccess.putString(
        EventConstants.EVENT_NAME,
        EventConstants.SIGN_IN_SUCCESS
    )//eve name
    loginSuccess.putString(EventConstants.EVENT_PARAMETER, eventParameters(context))
    return loginSuccess
}
