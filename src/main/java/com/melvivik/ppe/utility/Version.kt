/*
 * Holds a dotted numeric version string and orders versions by comparing their numeric parts in
 * turn. A missing part counts as zero, and equals and hashCode follow that same ordering.
 */
package com.melvivik.ppe.utility

class Version(version: String?) : Comparable<Version?> {
    private val version: String

    init {
        // A null argument throws IllegalArgumentException.
        requireNotNull(version) { "Version can not be null" }

        //use regular expression to validate the string format
        require("[0-9]+(\\.[0-9]+)*".toRegex().matches(version)) { "Invalid version format" }
        this.version = version
    }

    fun get(): String {
        return version
    }

    /**
     * Null sorts below any version. For "1.10" against "1.9", the second parts give 10 > 9, so the
     * result is 1. For "1.2" against "1.2.0", the padded zero makes the result 0.
     */
    override fun compareTo(that: Version?): Int {
        if (that == null) return 1
        val this_parts = version.split(".")
        val that_parts = that.version.split(".")
        val length = Math.max(this_parts.size, that_parts.size)
        for (i in 0 until length) {
            val thisPart = if (i < this_parts.size) Integer.parseInt(this_parts[i]) else 0
            val thatPart = if (i < that_parts.size) Integer.parseInt(that_parts[i]) else 0
            if (thisPart < thatPart) return -1
            if (thisPart > thatPart) return 1
        }
        return 0
    }

    override fun equals(that: Any?): Boolean {
        if (this === that) return true
        // Uses compareTo, so "1" equals "1.0".
        return if (that == null) false else this::class.java == that::class.java && compareTo(that as Version) == 0
    }

    // Trailing zero parts are dropped, as in compareTo, so equal versions hash alike.
    override fun hashCode(): Int = version.split(".").map { Integer.parseInt(it) }.dropLastWhile { it == 0 }.hashCode()
}
