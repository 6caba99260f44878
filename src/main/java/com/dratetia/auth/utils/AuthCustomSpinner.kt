/*
 * Extends the AppCompat spinner so one listener hears both when its dropdown opens and when it
 * closes. A click raises an open flag and reports the open before the normal click handling runs.
 * Regaining window focus while that flag is up clears it and reports the close.
 */
package com.dratetia.auth.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner

class AuthCustomSpinner : AppCompatSpinner {

    private var mListener: OnSpinnerEventsListener? = null
    private var mOpenInitiated: Boolean = false

    interface OnSpinnerEventsListener {

        /**
         * Has an empty default body, so an implementer only has to supply onSpinnerClosed.
         */
        fun onSpinnerOpened(spinner: Spinner) {}

        fun onSpinnerClosed(spinner: Spinner)

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun performClick(): Boolean {
        mOpenInitiated = true

        if (mListener != null) {
            mListener?.onSpinnerOpened(this)
        }

        return super.performClick()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasBeenOpened() && hasFocus) {
            performClosedEvent()
        }
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener) {
        mListener = onSpinnerEventsListener
    }

    /**
     * Public, so callers can also clear the flag and send the close report themselves.
     */
    fun performClosedEvent() {
        mOpenInitiated = false
        if (mListener != null) {
            mListener?.onSpinnerClosed(this)
        }
    }

    fun hasBeenOpened(): Boolean {
        return mOpenInitiated
    }
}
