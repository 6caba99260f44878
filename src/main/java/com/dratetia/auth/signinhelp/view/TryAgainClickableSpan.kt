/*
 * Link span that, when tapped, empties the given fragment's form and returns it to email entry.
 */
package com.dratetia.auth.signinhelp.view

import android.text.style.ClickableSpan
import android.view.View

class TryAgainClickableSpan constructor(private val fragment: SignInHelpFragment) : ClickableSpan() {
    override fun onClick(view: View) {
        fragment.resetLayout()
        fragment.showMail()
    }
}
