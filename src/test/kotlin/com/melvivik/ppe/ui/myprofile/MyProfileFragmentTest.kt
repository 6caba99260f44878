/*
 * Opens the profile tab and checks its two links. Privacy policy starts PrivacyPolicy, whose
 * WebView must load the policy page. Terms of use fires an ACTION_VIEW intent for
 * Constants.TERMS_OF_USE.
 */
package com.melvivik.ppe.ui.myprofile

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvivik.ppe.MainActivity
import com.melvivik.ppe.PrivacyPolicy
import com.melvivik.ppe.R
import com.melvivik.ppe.ServerTest
import com.melvivik.ppe.utility.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyProfileFragmentTest : ServerTest() {

    private fun profileTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.my_profile
        // Idling runs the tab switch before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun thePrivacyPolicyAndTheTermsOpenTheirPages() {
        val main = profileTab()
        main.findViewById<View>(R.id.privacy_policy).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(PrivacyPolicy::class.java.name, started.component!!.className)
        val policy = Robolectric.buildActivity(PrivacyPolicy::class.java, started).setup().get()
        // The shadow records the last URL passed to the WebView, so this checks what PrivacyPolicy
        // loads.
        assertEquals("https://policy-host.example/v1/policies/static/html/PrivacyPolicy.html",
            shadowOf(policy.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        main.findViewById<View>(R.id.terms_of_use).performClick()
        // The policy intent was already consumed, so this returns the terms intent.
        val terms = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, terms.action)
        assertEquals(Constants.TERMS_OF_USE, terms.dataString)
    }
}
