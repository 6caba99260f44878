/*
 * Builds the profile screen each time its view is created. showUser sets the name from
 * SharedUserDetails and decides which of the sign-in and sign-out buttons is visible; the click
 * handlers open other screens or change stored settings. Sign-out clears the shared user details,
 * flags LessonDetailFragment for refresh and calls showUser again on the same root. onResume
 * rereads the stored native language each time the screen comes back.
 */
package com.melvivik.ppe.ui.myprofile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dratetia.auth.AuthenticationHelper
import com.melvivik.ppe.LoginScreen
import com.melvivik.ppe.NativeLanguage
import com.melvivik.ppe.PrivacyPolicy
import com.melvivik.ppe.R
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.providers.AnalyticsProvider
import com.melvivik.ppe.ui.lessonDetail.LessonDetailFragment
import com.melvivik.ppe.utility.Constants
import com.melvivik.ppe.utility.FileUtil
import com.melvivik.ppe.utility.UiUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shows who is signed in, with sign-in for a signed-out user and sign-out for a signed-in one,
 * and the device settings: native language, practice reminder, removal of downloads, privacy
 * policy and terms.
 */
class MyProfileFragment : Fragment() {

    private lateinit var myProfileViewModel: MyProfileViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        myProfileViewModel = ViewModelProviders.of(this).get(MyProfileViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_my_profile, container, false)
        // Runs before the listeners are attached, so the first layout already matches the stored
        // user.
        showUser(root)

        root.findViewById<TextView>(R.id.sign_in_button).setOnClickListener {
            // The literal "null" extras mean no code is waiting; after sign-in the app opens on
            // this tab.
            val intent = Intent(activity, LoginScreen::class.java)
            intent.putExtra("accessCode", "null")
            intent.putExtra("fromSource", "null")
            startActivity(intent)
        }
        root.findViewById<TextView>(R.id.sign_out_button).setOnClickListener {
            UiUtil.signOutDialog(requireContext(), object : UiUtil.CancelDownload {
                override fun cancelDownload() {
                    // The application context outlives this fragment, so the background sign-out
                    // can still use it after the fragment is gone.
                    val context = requireContext().applicationContext
                    LoginScreen.initializeAuthentication(context)
                    // The sign-out call runs on an IO thread and isn't awaited, so the local
                    // details are cleared and the screen redrawn right away.
                    CoroutineScope(Dispatchers.IO).launch {
                        AuthenticationHelper.signOutUser(context, null)
                    }
                    SharedUserDetails.clearUserDetails()
                    // Open lesson screens redraw their locks when they resume.
                    LessonDetailFragment.isSignOut = true
                    LessonDetailFragment.isRefreshRequired = true
                    // Redraws from the cleared details, which swaps the sign-out button for
                    // sign-in when the user id reads empty.
                    showUser(root)
                }
            })
        }
        root.findViewById<TextView>(R.id.remove_downloads).setOnClickListener {
            // The callback given here only dismisses the remove-content dialog when
            // onDeleteDownload is called.
            UiUtil.showRemoveContentDialog(requireContext(), FileUtil.DeleteDownloadCallback { UiUtil.dismissRemoveContentDialog() })
        }
        val reminder = root.findViewById<SwitchCompat>(R.id.notification_switch)
        // The stored state is set before the listener is attached, so loading it sends no
        // analytics event.
        reminder.isChecked = SharedUserDetails.getNotificationStatus()
        reminder.setOnCheckedChangeListener { _, allow ->
            SharedUserDetails.setNotificationStatus(allow)
            // Each toggle stores the new state and reports "On" or "Off" with the current user id.
            AnalyticsProvider.sendNotificationStatusEvent(if (allow) "On" else "Off", SharedUserDetails.userId)
        }
        root.findViewById<TextView>(R.id.native_language).setOnClickListener {
            startActivity(Intent(activity, NativeLanguage::class.java))
        }
        root.findViewById<TextView>(R.id.privacy_policy).setOnClickListener {
            startActivity(Intent(activity, PrivacyPolicy::class.java))
        }
        root.findViewById<TextView>(R.id.terms_of_use).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_OF_USE)))
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        // NativeLanguage keeps the choice in the "pref" file.
        val language = requireContext().getSharedPreferences("pref", 0).getString("nativeLang", null)
        // A stored "Spanish" gives "Native language: Spanish"; no stored value gives just "Native
        // language".
        view?.findViewById<TextView>(R.id.native_language)?.text = "Native language" + (language?.let { ": $it" } ?: "")
    }

    private fun showUser(root: View) {
        // Signed in means a non-empty user id; otherwise the name is blank and only the sign-in
        // button shows.
        val signedIn = SharedUserDetails.userId != ""
        // The name is getUserName followed by getUserFirstName, with one space between them.
        root.findViewById<TextView>(R.id.user_name).text =
            if (signedIn) SharedUserDetails.getUserName() + " " + SharedUserDetails.getUserFirstName() else ""
        root.findViewById<View>(R.id.sign_in_button).visibility = if (signedIn) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.sign_out_button).visibility = if (signedIn) View.VISIBLE else View.GONE
    }
}
