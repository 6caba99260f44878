/*
 * On tap, passes the terms-of-use title and URL to mojo's toolbar update, along with the
 * terms-and-policy-loaded message.
 */
package com.dratetia.auth.login.view

import android.text.style.ClickableSpan
import android.view.View

import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.utils.Constants
import com.dratetia.etext.R

internal class TermsOfServicesClick(private val mojo: LoginFragmentMojo) : ClickableSpan() {
    override fun onClick(widget: View) {
        val title = mojo.resources.getString(R.string.pearson_terms_of_use_label)
        // The !! throws NullPointerException when getTermsOfUseUrl returns null.
        val termsOfServiceUrl: String = AuthenticationHelper.getTermsOfUseUrl()!!
        mojo.updateToolbarMessage(title, termsOfServiceUrl, Constants.MSG_TERMS_AND_POLICY_LOADED)
    }
}
