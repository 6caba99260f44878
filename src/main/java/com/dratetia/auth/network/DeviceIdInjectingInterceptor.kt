/*
 * An OkHttp interceptor that puts device details, as JSON, into the User-Agent of every request.
 * The init block reads the Android ID and the global device name once. It puts fixed placeholders
 * in for either one when it is null or blank, then serializes a DeviceInfo with Gson. intercept
 * only rebuilds each request with that cached string.
 */
package com.dratetia.auth.network

import android.content.Context
import android.provider.Settings
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response

class DeviceIdInjectingInterceptor(val context: Context) : Interceptor {

    private val deviceId: String
    private val deviceName: String
    private val deviceInfo: String


    init {
        val deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        val deviceNameKey = "device_name"
        val deviceName = Settings.Global.getString(
            context.contentResolver,
            deviceNameKey
        )
        var temp = "testId"
        if (deviceId != null && deviceId.isNotBlank()) {
            temp = deviceId
        }
        this.deviceId = temp

        temp = "testDisplay"
        if (deviceName != null && deviceName.isNotBlank()) {
            temp = deviceName
        }

        this.deviceName = temp
        val deviceInfo = DeviceInfo(this.deviceId, "phone", this.deviceName)

        val gson = Gson()

        this.deviceInfo = gson.toJson(deviceInfo)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // header() replaces any User-Agent already set, giving e.g.
        // mobile_app|{"id":...,"device":"phone",...}.
        val requestWithUserAgent = originalRequest.newBuilder()
            .header("User-Agent", "mobile_app|$deviceInfo")
            .build()
        return chain.proceed(requestWithUserAgent)
    }
}
