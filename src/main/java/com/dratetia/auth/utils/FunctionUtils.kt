/*
 * Provides stateless helpers for the auth screens: input checks through regular expressions and
 * libphonenumber, phone formatting written back into an Editable, MD5 hex hashing, typed read and
 * write wrappers around one private SharedPreferences file named AuthPreference, drawable tinting,
 * locale switching, and localized legal-document URLs built from the default Locale. updateLocale
 * changes Locale.getDefault(), which getAppLanguage, updateTermsOfUseURL and
 * updatePrivacyPolicyURL read, so calling it first changes the codes and URLs they produce. The
 * typed setters go through getSharedPreferenceEditor and commit with apply, while the getters open
 * the same file directly. The cookie helpers read and clear the process-wide CookieManager.
 */
package com.dratetia.auth.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

import androidx.core.graphics.drawable.DrawableCompat

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.dratetia.auth.createaccount.model.LanguageCountryCodes
import com.dratetia.etext.R
import com.dratetia.etext.databinding.AuthProgressDialogBinding

import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

private const val TAG = "FunctionUtils"
/**
 * Check network for SDK version and respective API
 */
fun Context?.isOnline(): Boolean {
    // Stays false when the receiver is null, so a null Context reports offline.
    var res = false

    this?.let {
        val cm = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // API 23 and up asks the active network for the INTERNET capability; older releases use
        // the deprecated NetworkInfo flag, which also counts a connection still being set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val n = cm.activeNetwork
            if (n != null) {
                val nc = cm.getNetworkCapabilities(n)
                //It will check for both wifi and cellular network
                res = nc?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            }
        } else {
            val ni = cm.activeNetworkInfo
            res = ni != null && ni.isConnectedOrConnecting
        }
    }

    return res
}


/**
 * Anchored at both ends, so the whole name must be Unicode letters, whitespace, hyphens or
 * apostrophes, at least one character; any digit makes it fail.
 */
private const val NAME_REGEX = "^[\\p{L}\\s\\-']+$"

fun isValidName(name: String): Boolean =
    NAME_REGEX.toRegex().find(name) != null

private const val EMAIL_REGEX = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"

fun isEmailValid(email: String): Boolean {

    val pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE)
    val matcher = pattern.matcher(email)

    return matcher.matches()
}

/**
 * Whole-string match of letters, digits and . _ $ @ , + -; a space anywhere rejects the name.
 */
private const val USER_NAME_REGEX = "^[\\p{L}\\p{N}._\$@,+-]+$"

fun isValidUserName(userName: String): Boolean =
    USER_NAME_REGEX.toRegex().find(userName) != null

/**
 * Not anchored, so isHavingCharacter is true as soon as one letter appears anywhere: "123a"
 * passes, "123" fails.
 */
private const val ALPHABETS_REGEX = "[a-zA-Z\\p{L}]"

fun String.isHavingCharacter(): Boolean =
    ALPHABETS_REGEX.toRegex().find(this) != null


private const val ALPHABETS_REGEX_WITH_NUMBER = "[a-zA-Z\\p{N}\\p{L}]"

fun isHavingCharacterOrNumber(userName: String): Boolean =
    ALPHABETS_REGEX_WITH_NUMBER.toRegex().find(userName) != null

/**
 * Uses * rather than +, so an empty string matches; otherwise only ASCII letters, digits, space,
 * dot, @, hyphen and underscore are allowed.
 */
private const val PASSWORD_MATCHED = "^[a-zA-Z0-9 .@\\-\\_]*$"

fun isValidPassword(password: String): Boolean =
    PASSWORD_MATCHED.toRegex().find(password) != null


// Reads the available bytes of the stream into a UTF-8 string, null on I/O error
fun InputStream.inputStreamToString(): String? {
    return try {
        val bytes = ByteArray(available())
        read(bytes, 0, bytes.size)
        String(bytes)
    } catch (e: IOException) {
        null
    }
}


/**
 * Parameter -> contact number
 * Parameter -> country code
 * Parameter -> dial code to strip
 * Return  -> contact number in international format without the dial code,
 *            or the given number if it can't be parsed
 */
fun formatMobileNumber(number: String?, countryCode: String, phoneCode: String): String {

    val phoneUtil = PhoneNumberUtil.getInstance()
    var phoneNumber: String? = null
    try {
        // Parses relative to the region in countryCode, then renders INTERNATIONAL format, which
        // begins with the plus sign and the country calling code.
        phoneNumber =
            phoneUtil.format(phoneUtil.parse(number, countryCode), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        d("MobileNumber  ", "phone number$phoneNumber")
    } catch (e: NumberParseException) {
        e.printStackTrace()
    }

    // Every occurrence of phoneCode is removed, not only a leading one; when parsing failed
    // phoneNumber is still null and the raw input is returned.
    return phoneNumber?.replace(phoneCode, "") ?: number!!

}

fun formatUSNumber(text: Editable?): String {
    val formattedNumber = StringBuilder()
    // Works on digits only, so punctuation this function inserted earlier is stripped before
    // reformatting, letting it run on each edit; a null Editable becomes the text "null", which
    // has no digits, so an empty string is returned.
    val phoneNumber = getPhoneNumberDigit(text.toString())
    val len = phoneNumber.length

    // Return the plain digits if there are none or more than 10 of them
    if (len == 0 || len > 10) {
        // More than 10 digits, including 11 with a leading 1, are written back as bare digits with
        // no punctuation.
        text?.clear()
        text?.append(phoneNumber)
        return phoneNumber
    }

    // Starting index of our Substring after performing one_time prefix check
    var index = 0

    // To check whether the first character has digit as 1 or not
    // if yes, then skip 1 and move to next longDigit
    if (phoneNumber.startsWith("1") && len > 2) {
        formattedNumber.removePrefix("1")
        // Advancing index drops the leading 1 from the output: "1555" becomes "(555) ".
        index++
    }

    // To extract area code and place it into a round bracket
    if (len - index > 2) {
        // Trace for "5551234567": this branch adds "(555) ", the next "123-", the tail "4567",
        // giving "(555) 123-4567".
        formattedNumber.append("(${phoneNumber.substring(index, index + 3)}) ")
        index += 3
    }

    // To check whether 7 digits needs to be separated after area code
    if (len - index > 3) {
        // Needs at least 4 digits left, so the dash appears only once a digit follows it: "5551"
        // yields "(555) 1".
        formattedNumber.append("${phoneNumber.substring(index, index + 3)}-")
        index += 3
    }

    // To format till the last longDigit of the array size if len > 0 or while deleting the characters from last
    if (len - index > 0) {
        formattedNumber.append(phoneNumber.substring(index))
    }

    // Clear the text
    text?.clear()

    // Append the formatted number
    text?.append(formattedNumber.toString())

    return formattedNumber.toString()

}


/**
 * Relies on the platform's general PHONE pattern of digits with common separators; it checks no
 * per-country length.
 */
fun isValidMobile(phone: String): Boolean =
    android.util.Patterns.PHONE.matcher(phone).matches()


fun getPhoneNumberDigit(phoneNumber: String): String = phoneNumber.filter { it.isDigit() }

fun countDigitsPhoneNUmber(phoneNumber: String): Int = phoneNumber.filter { it.isDigit() }.length

fun getMD5(password: String): String {
    val buffer = StringBuffer()
    try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(password.toByteArray())
        val messageDigest = digest.digest()


        // Each of the 16 digest bytes is masked to 0..255 and written as two lowercase hex digits,
        // giving 32 characters; if getInstance or hashing throws, the buffer is still empty and ""
        // is returned.
        for (i in messageDigest.indices) buffer.append(
            String.format(
                "%02x",
                (messageDigest[i].toInt() and 0xFF).toByte()
            )
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return buffer.toString()
}


fun getSharedPreferenceEditor(context: Context?): SharedPreferences.Editor? {

    // Returns null only for a null Context.
    context?.run {
        return this.getSharedPreferences("AuthPreference", Context.MODE_PRIVATE).edit()
    }

    return null
}


/**
 * To store string data
 */
fun setStringData(context: Context?, key: String, defaultValue: String?) {

    try {

        context?.let {
            getSharedPreferenceEditor(it)?.run {
                // A null value passed to putString removes the key, so a later getStringData
                // returns its default.
                this.putString(key, defaultValue)
                // apply writes to disk asynchronously, but the in-memory value is updated at once,
                // so getters in this process see it right away.
                this.apply()
            }
        } ?: d("Utils", "context is null")

    } catch (exc: Exception) {
        d("setStringData", "(setStringData) catch error = ${exc.message}")
    }
}

fun getStringData(context: Context?, key: String, defaultValue: String): String {

    context?.run {
        // Falls back to defaultValue both for a missing key and for a null Context.
        return this.getSharedPreferences("AuthPreference", Context.MODE_PRIVATE)
            .getString(key, defaultValue)!!
    }

    return defaultValue
}


/**
 * To store boolean data
 */

fun setBooleanData(context: Context?, key: String, value: Boolean) {
    try {
        context?.let {
            getSharedPreferenceEditor(it)?.run {
                this.putBoolean(key, value)
                this.apply()
            }
        } ?: d("Utils", "context is null")

    } catch (exc: Exception) {
        d("setBooleanData", "(setBooleanData) catch error = ${exc.message}")
    }

}


fun getBooleanData(context: Context?, key: String): Boolean {

    context?.run {
        // A missing key or a null Context reads as false.
        return this.getSharedPreferences("AuthPreference", Context.MODE_PRIVATE).getBoolean(key, false)
    }

    return false
}

/**
 * Clearing all the stored data in shared preference
 */
fun clearSharedPreference(context: Context) {
    // Removes every key in the AuthPreference file, including all values stored by the typed
    // setters.
    val preferences: SharedPreferences =
        context.getSharedPreferences("AuthPreference", Context.MODE_PRIVATE)
    val editor = preferences.edit()
    editor.clear()
    editor.apply()
}


/**
 * To store int data
 */
fun setIntData(context: Context?, key: String, value: Int) {
    try {
        context?.let {
            getSharedPreferenceEditor(it)?.run {
                this.putInt(key, value)
                this.apply()
            }
        } ?: d("Utils", "context is null")
    } catch (exc: Exception) {
        d("setIntData", "(setIntData) catch error = ${exc.message}")
    }
}

fun getIntData(context: Context?, key: String, defaultValue: Int): Int {
    context?.run {
        return this.getSharedPreferences("AuthPreference", Context.MODE_PRIVATE).getInt(key, defaultValue)
    }

    return defaultValue
}


/**
 * To store Long data
 */
fun setLongData(context: Context?, key: String, value: Long) {
    try {
        context?.let {
            getSharedPreferenceEditor(it)?.run {
                this.putLong(key, value)
                this.apply()
            }
        } ?: d("Utils", "context is null")
    } catch (exc: Exception) {
        d("setIntData", "(setIntData) catch error = ${exc.message}")
    }
}

fun getLongData(context: Context?, key: String, defaultValue: Long): Long {
    context?.run {
        return this.getSharedPreferences("AuthPreference", Context.MODE_PRIVATE).getLong(key, defaultValue)
    }

    return defaultValue
}



// To tint respective view the drawable
fun tintDrawable(drawable: Drawable, color: Int): Drawable {

    // Throws below API 21 rather than returning the drawable unchanged, so callers on older
    // devices must guard the call.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        throw UnsupportedOperationException("Operation could not be performed due to unsupported device")
    }

    return when (drawable) {
        is VectorDrawable -> {
            // A VectorDrawable is tinted on the passed instance and that same object is returned.
            drawable.run {
                setTintList(ColorStateList.valueOf(color))
                this
            }
        }

        else -> {
            drawable.run {
                // Other drawables are tinted through a DrawableCompat wrapper, and the unwrapped
                // inner drawable is returned rather than the wrapper.
                val wrappedDrawable = DrawableCompat.wrap(this)
                DrawableCompat.setTint(wrappedDrawable, color)

                DrawableCompat.unwrap(wrappedDrawable)
            }
        }
    }
}


fun isEmailAppsPresent(context: Context): Boolean {
    // Asks the package manager for activities that accept ACTION_SEND with the message/rfc822
    // type; an empty or null result means no mail client was found.
    val emailIntent = Intent(Intent.ACTION_SEND)
        .setType("message/rfc822")
    val activities: MutableList<ResolveInfo>? =
        context.packageManager.queryIntentActivities(emailIntent, 0)
    return (activities?.size ?: 0) != 0
}

// To filter mobile number input for proper format
fun getMobileNumberInput(s: String): String =
    if (s.startsWith('+')) s else ""


/**
 * Compares against localized string resources, so roleName must be the label in the current
 * locale; any other text maps to an empty role.
 */
fun Context.getUserRole(roleName: String): String = when (roleName) {

    getString(R.string.auth_role_student) -> "console_student"
    getString(R.string.auth_role_instructor) -> "self_identified_instructor"
    else -> ""
}

/**
 * Update locale based on supported android versions
 */
fun updateLocale(context: Context, languageCode: String): Context {

    // Changes the JVM-wide default locale, which getAppLanguage and the URL builders below read.
    val locale = Locale(languageCode)
    Locale.setDefault(locale)

    return when {
        // On API 24 and up a new Context carrying the configuration is returned and the caller
        // must use it; older releases update the existing resources in place and return the same
        // Context.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> updateResourcesLocale(context, locale)
        else -> updateResourcesLocaleLegacy(context, locale)
    }

}

@TargetApi(Build.VERSION_CODES.N)
private fun updateResourcesLocale(context: Context, locale: Locale): Context {
    val configuration = context.resources.configuration
    configuration.setLocale(locale)
    configuration.setLayoutDirection(locale)
    return context.createConfigurationContext(configuration)
}

@Suppress("DEPRECATION")
private fun updateResourcesLocaleLegacy(context: Context, locale: Locale): Context {
    val resources = context.resources
    val configuration = resources.configuration
    configuration.locale = locale
    configuration.setLayoutDirection(locale)
    resources.updateConfiguration(configuration, resources.displayMetrics)

    return context
}


/*
* Custom progress dialog
* */
fun Context.progressDialog(message: String): Dialog {

    val binding = AuthProgressDialogBinding.inflate(LayoutInflater.from(this))

    val dialog = Dialog(this).apply {
        // requestFeature has to run before setContentView, since a window rejects feature requests
        // once its content is set.
        this.window?.requestFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(binding.root)

        binding.authTvMsg.text = message

        // Back press and outside touches cannot close it, so the caller must dismiss it.
        setCancelable(false)
    }

    return dialog
}

fun getAppLanguage(): String {

    val language: String = Locale.getDefault().language

    // Adds a region to fr, zh, en and pt; Java reports Indonesian as "in", which maps to "id", and
    // unlisted languages fall back to "en_US".
    return when (language) {
        "ar" -> "ar"
        "es" -> "es"
        "fr" -> "fr_FR"
        "ja" -> "ja"
        "ko" -> "ko"
        "nl" -> "nl"
        "tr" -> "tr"
        "zh" -> "zh_CN"
        "de" -> "de"
        "el" -> "el"
        "in" -> "id"
        "it" -> "it"
        "pl" -> "pl"
        "en" -> "en_US"
        "pt" -> "pt_BR"
        "ru" -> "ru"
        else -> "en_US"
    }
}

fun updateTermsOfUseURL(url: String): String {
    // Spanish gets es_LA here, unlike getAppLanguage; French, German and other unlisted languages
    // fall through to "en", which returns the URL unchanged.
    val suffixString = when (Locale.getDefault().language) {
        "ar" -> "ar"
        "es" -> "es_LA"
        "ja" -> "ja"
        "ko" -> "ko"
        "nl" -> "nl"
        "tr" -> "tr"
        "zh" -> "zh_CN"
        "in" -> "id"

        else -> "en"
    }
    d("AppLanguage", suffixString)
    return if (suffixString == "en") url else updateLanguageURL(url, suffixString)

}

fun updateLanguageURL(url: String, appLanguage: String): String {
    var updatedUrl = ""
    // Keeps everything before the first occurrence of the marker text; a URL without it makes
    // indexOf return -1 and substring throw.
    val privacyUrl = url.substring(0,url.indexOf("Pearson"))
    val fileName = url.substring(url.lastIndexOf('/') + 1)
    // Replacing the whole file name yields the fixed EULA file name with the language appended,
    // e.g. ending in _ja.html for ja.
    val eulaFileName = fileName.replace(fileName, "PearsonEULA_$appLanguage.html")
    updatedUrl = "$privacyUrl$eulaFileName"
    d("FunctionUtils", privacyUrl + eulaFileName)
    return updatedUrl
}


/*
* Dynamically changes URL based on several regions
*
* */
fun updatePrivacyPolicyURL(url: String): String {

    // Locale.toString gives language_COUNTRY, plus _#script when a script is set, which is why
    // simplified Chinese is matched as zh_CN_#Hans.
    val localeCode: String = Locale.getDefault().toString()
    d("Language", localeCode)
    // Any locale not listed, including a bare language with no country, falls back to the en_GB,
    // Other, EU entry.
    val languageDetails: LanguageCountryCodes = when (localeCode) {

        "ar_EG" -> LanguageCountryCodes("ar", "MENA", "MENA")
        "de_DE" -> LanguageCountryCodes("de", "DE", "EU")
        "en_AU" -> LanguageCountryCodes("en_AU", "AU", "EU")
        "en_CA" -> LanguageCountryCodes("en_CA", "CA", "NA")
        "en_GB" -> LanguageCountryCodes("en_GB", "GB", "EU")
        "en_US" -> LanguageCountryCodes("en_US", "US", "NA")
        "es_ES" -> LanguageCountryCodes("es", "ES", "EU")
        "es_MX" -> LanguageCountryCodes("es_MX", "MX", "LA")
        "fr_FR" -> LanguageCountryCodes("fr_FR", "FR", "EU")
        "it_IT" -> LanguageCountryCodes("it", "IT", "EU")
        "ja_JP" -> LanguageCountryCodes("ja", "JP", "APAC")
        "ko_KR" -> LanguageCountryCodes("ko", "KR", "APAC")
        "nl_NL" -> LanguageCountryCodes("nl", "NL", "EU")
        "in_ID" -> LanguageCountryCodes("id", "ID", "APAC")
        "pl_PL" -> LanguageCountryCodes("pl", "PL", "EU")
        "pt_BR" -> LanguageCountryCodes("pt_BR", "BR", "LA")
        "tr_TR" -> LanguageCountryCodes("tr", "TR", "EU")
        "zh_CN_#Hans" -> LanguageCountryCodes("zh_CN", "CN", "APAC")
        else -> LanguageCountryCodes("en_GB", "Other", "EU")
    }

    d("LangDetails", languageDetails.toString())
    return updatePrivacyPolicyURL(url, languageDetails)
}

private fun updatePrivacyPolicyURL(url: String, appLanguage: LanguageCountryCodes): String {

    var updatedUrl = ""
    // Same prefix rule as updateLanguageURL: the URL must contain the marker text or substring
    // throws.
    val privacyUrl = url.substring(0,url.indexOf("Pearson"))
    // Appends the region as a path segment, then the policy file named with the language code,
    // then cc and lang query parameters from the country code and language fields.
    val n =
        "${appLanguage.region}/PearsonPrivacyPolicy" + "_" + "${appLanguage.language}" + ".html" + "?cc=" + "${appLanguage.countryCode}&lang=${appLanguage.language}"

    updatedUrl = "$privacyUrl$n"
    d("PrivacyPolicyEndPoint", updatedUrl)

    return updatedUrl
}


/*
* Current offset of the default time zone in hours
*
* */
fun getTimeZoneOffSetNumber(): String =
    (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60.0 / 60).toString()


/*
* Format Java date object to respective desired formats
* */
fun Date.formatLocalDate(): String {
    // No zone designator is written and the formatter uses the default time zone, so the text is
    // local wall-clock time.
    val today = getSimpleDateFromatter("yyyy-MM-dd'T'HH:mm:ss").format(this)
    return today
}

/**
 * Builds a new formatter per call, since a shared SimpleDateFormat is not thread-safe; Locale.US
 * keeps the digits ASCII.
 */
@SuppressLint("SimpleDateFormat")
fun getSimpleDateFromatter(pattern: String) = SimpleDateFormat(pattern, Locale.US)

fun getCookie(siteURL: String, cookieName: String): String {
    val cookieManager: CookieManager = CookieManager.getInstance()
    val cookies: String = cookieManager.getCookie(siteURL) ?: ""
    // The cookie header is split on ';' and each piece trimmed before matching "name=", so the
    // first matching cookie wins.
    val temp = cookies.split(";").toTypedArray()
    var ar1: Array<String>
    var cookieValue: String = ""

    for (ar in temp) {
        if (ar.trim().startsWith("$cookieName=")) {
            // Splitting at the first '=' only keeps values that contain '=' intact: "token=a=b"
            // yields "a=b".
            ar1 = ar.split("=", limit = 2).toTypedArray()
            cookieValue = ar1[1]
            break
        }
    }

    if (!TextUtils.isEmpty(cookieValue)) {
        d("Cookie", cookieName)
    }
    // Empty when the URL has no cookies or none has that name.
    return cookieValue
}

fun ifCookieExist(url: String): Boolean {
    return !TextUtils.isEmpty(CookieManager.getInstance().getCookie(url))
}

fun checkOccurrence(value: String): Boolean = (value.length - value.replace("@", "").length == 1) && isEmailValid(value)

fun WebView.clearWebViewData() {
    // Storage and cookies are cleared for the whole app process, not just this WebView; flush
    // persists the cookie removal.
    WebStorage.getInstance().deleteAllData()
    CookieManager.getInstance().removeAllCookies(null)
    CookieManager.getInstance().flush()

    // Passing true also deletes the disk cache files.
    clearCache(true)
    clearFormData()
    clearHistory()
    clearSslPreferences()

    // Loading a script URL that opens and closes the document blanks the page currently shown.
    loadUrl("javascript:document.open();document.close();")
}
