/*
 * Immutable record of five required, non-null strings that describe one device.
 */
package com.dratetia.auth.login.model

data class DeviceInfo(val id:String, val device:String, val display:String, val os:String, val browser:String)
