package com.dratetia.auth.analytics

import android.os.Bundle

/**
 * Receives each analytics event bundle the module builds.
 */
interface AnalyticsListener {
    /**
     * Called once for each event; the bundle holds that event's parameters.
     */
    fun updateEvents(bundle: Bundle)
}
