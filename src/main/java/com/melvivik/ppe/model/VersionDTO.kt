package com.melvivik.ppe.model

class VersionDTO {
    var published: Boolean? = null

    var version: String? = null

    var uid: String = ""
}
