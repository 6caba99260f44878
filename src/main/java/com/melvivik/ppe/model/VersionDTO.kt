/*
 * Room entity storing a version string and published flag, keyed by the versionCode column.
 */
package com.melvivik.ppe.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class VersionDTO {
    var published: Boolean? = null

    var version: String? = null

    @PrimaryKey
    @ColumnInfo(name = "versionCode")
    var uid: String = ""
}
