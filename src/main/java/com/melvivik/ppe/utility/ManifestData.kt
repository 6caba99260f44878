/*
 * Holds the series manifest as plain mutable fields whose defaults are empty strings and empty
 * lists, so unset values start empty rather than null.
 */
package com.melvivik.ppe.utility

/**
 * The series manifest: each series with its levels.
 */
class ManifestData {
    var series: List<Series> = ArrayList()

    class Series {
        var name: String = ""
        var icon: String = ""
        var levels: List<Level> = ArrayList()
    }

    class Level {
        var id: String = ""
        var name: String = ""
        var description: String = ""
        var contentId: String = ""
    }
}
