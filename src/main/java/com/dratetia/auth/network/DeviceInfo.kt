/*
 * The payload serialized into the User-Agent header; os and browser are fixed.
 */
package com.dratetia.auth.network

class DeviceInfo(val id: String, val device: String, val display: String) {
    val os = "android"
    val browser = "AuthSDK"
}
