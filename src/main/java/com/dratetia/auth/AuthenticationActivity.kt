/*
 * Hosts the sign-in, account-creation, sign-in-help and policy screens in one container and swaps
 * fragments whenever the view model's screen state changes. onCreate sets orientation, night mode
 * and background, picks the first screen state from the launch extras, and wires the observers.
 * The screenState observer drives openFragments; the result intent becomes the activity result and
 * is rebroadcast locally, and the callback intent is rebroadcast as well. Back presses become new
 * screen states or message codes rather than plain fragment pops. A local receiver, registered
 * only between onStart and onStop, closes the activity when authentication finishes on certain
 * screens.
 */
package com.dratetia.auth

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.widget.EditText
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dratetia.auth.core.AccountAuthenticatorAppCompactActivity
import com.dratetia.auth.createaccount.view.AddMobileNoFragment
import com.dratetia.auth.createaccount.view.ChooseCreateAccountTypeFragment
import com.dratetia.auth.createaccount.view.CreateAccountFragment
import com.dratetia.auth.createaccount.view.CreateAdultAccount
import com.dratetia.auth.createaccount.view.CreateChildAccountFragment
import com.dratetia.auth.login.view.EulaPolicyFragment
import com.dratetia.auth.login.view.LoginFragment
import com.dratetia.auth.login.view.LoginFragmentEtextGlobal
import com.dratetia.auth.login.view.LoginFragmentMojo
import com.dratetia.auth.login.view.LoginFragmentPEPA
import com.dratetia.auth.login.view.LoginFragmentRevel
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.signinhelp.view.PasswordResetFragment
import com.dratetia.auth.signinhelp.view.SignInHelpFragment
import com.dratetia.auth.signinhelp.view.UserAccountsFragment
import com.dratetia.auth.signinhelp.view.VerificationCodeFragment
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.hideKeyboard
import com.dratetia.auth.utils.isTablet
import com.dratetia.etext.R
import com.dratetia.etext.databinding.ActivityAuthenticationBinding

class AuthenticationActivity : AccountAuthenticatorAppCompactActivity() {

    lateinit var binding: ActivityAuthenticationBinding
    /**
     * The login fragment most recently created by getFragment. onBackPressed compares the
     * container's fragment with it to tell whether the login screen is the one showing.
     */
    private lateinit var currentfragment: Fragment
    /**
     * Refreshed from AuthenticationHelper in getFragment and initBackGround. The result observer
     * reads it so that a successful PEPA login keeps the activity open.
     */
    internal var authLoginUIType: AuthLoginUIType = AuthLoginUIType.Generic

    /**
     * Lazy and scoped to this activity. Its first use is in checkThemeChange during onCreate,
     * after the content view is set.
     */
    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        binding = ActivityAuthenticationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Assigned here so the lateinit field is set before onBackPressed can read it. The
        // SCREEN_LOGIN branch of openFragments replaces it with the instance that is actually
        // added.
        currentfragment = LoginFragment()
        // Orientation is set twice: lockLandscapeModeInTablet runs after this and turns it to
        // landscape on a tablet with the landscape lock on; otherwise the orientation set here
        // (portrait when locked) stays.
        initOrientation()
        checkThemeChange()
        initBackGround()
        lockLandscapeModeInTablet()

        // The launch extras choose the first screen, and policy_available wins when both flags are
        // true. The value is set before setObservers, and the screenState observer registered
        // there still opens the matching fragment once the activity starts.
        when {
            intent.getBooleanExtra("policy_available", false) ->
                viewModel.setScreenState(Constants.SCREEN_EULA_POLICY)
            intent.getBooleanExtra("launch_create_account", false) ->
                viewModel.setScreenState(Constants.SCREEN_CREATE_ACCOUNT)
            else ->
                viewModel.setScreenState(Constants.SCREEN_LOGIN)
        }

        // The view model is told whether the activity was launched for account creation. Only in
        // that case does the close icon also go back, and onBackPressed then reaches default back
        // handling through one of its first two checks.
        binding.toolBar.closeIcon.setOnClickListener {
            viewModel.actionBarCloseEvents(intent.getBooleanExtra("launch_create_account", false))
            if (intent.getBooleanExtra("launch_create_account", false))
                onBackPressed()
        }

        setObservers()
    }

    /**
     * Chooses the login fragment variant from AuthenticationHelper's UI type and records both the
     * type and the instance. For example, Mojo gives LoginFragmentMojo, and any type not listed
     * gives LoginFragment.
     */
    private fun getFragment(): Fragment {

        authLoginUIType = AuthenticationHelper.getAuthLoginUIType()
        val fragment: Fragment = when (authLoginUIType) {
            AuthLoginUIType.Revel -> LoginFragmentRevel()
            AuthLoginUIType.Mojo -> LoginFragmentMojo()
            AuthLoginUIType.PEPA -> LoginFragmentPEPA()
            AuthLoginUIType.eTextGlobal -> LoginFragmentEtextGlobal()
            else -> LoginFragment()
        }
        currentfragment = fragment

        return fragment
    }

    /**
     * The mainbackground colour is applied only when the helper reports Revel with dark mode on
     * and the view model also reports Revel. Every other case keeps the layout's own background.
     */
    private fun initBackGround() {
        authLoginUIType = AuthenticationHelper.getAuthLoginUIType()
        when (authLoginUIType) {
            AuthLoginUIType.Revel -> {
                if (AuthenticationHelper.isDarkModeEnable() &&
                    viewModel.getAuthUIType() ==
                    AuthLoginUIType.Revel
                )
                    binding.authBackground.setBackgroundColor(
                        ContextCompat.getColor(
                            applicationContext,
                            R.color.mainbackground
                        )
                    )
            }
            else -> {
            }
        }
    }

    private fun initOrientation() {
        requestedOrientation =
            if (AuthenticationHelper.isPortraitLockEnabled())
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_USER
    }

    /**
     * The else branch reassigns the current value, which keeps the portrait or user orientation
     * chosen by initOrientation.
     */
    private fun lockLandscapeModeInTablet() {
        requestedOrientation =
            if (AuthenticationHelper.isLandsCapeLockEnabledInTablet() && isTablet())
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else
                requestedOrientation
    }

    private fun initReceiver() {
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                loginFinishReceiver,
                IntentFilter("com.dratetia.auth.finish_authentication_status")
            )
    }

    /**
     * setDefaultNightMode applies to the whole app, not just this activity. Night mode is on only
     * for Revel with dark mode enabled and off otherwise.
     */
    private fun checkThemeChange() {

        if (AuthenticationHelper.isDarkModeEnable() &&
            viewModel.getAuthUIType() ==
            AuthLoginUIType.Revel
        )
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * The checks run in order and each one returns, so an earlier match wins. Showing the login
     * fragment with no terms loaded, or any screen when launched for account creation, gets
     * default back handling.
     */
    override fun onBackPressed() {
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.view_container)

        if (fragment == currentfragment &&
            viewModel.messageCode().value != Constants.MSG_TERMS_AND_POLICY_LOADED
        ) {
            super.onBackPressed()
            return
        }

        if (this.intent.getBooleanExtra("launch_create_account", false)) {
            super.onBackPressed()
            return
        }

        // When the terms are loaded over the login fragment, back returns to SCREEN_LOGIN instead
        // of leaving. openFragments answers that with a fresh login fragment.
        if (fragment == currentfragment
            && viewModel.messageCode().value == Constants.MSG_TERMS_AND_POLICY_LOADED
        ) {
            viewModel.setScreenState(Constants.SCREEN_LOGIN)
            return
        }

        // After a password reset email has been sent, back only changes the message code and
        // leaves the screen state untouched.
        if (viewModel.messageCode().value == Constants.MSG_SENT_PASSWORD_RESET_EMAIL_SUCCESS) {
            viewModel.setMessageCode(Constants.MSG_SIGN_IN_HELP_BACK)
            return
        }

        when (fragment) {
            is EulaPolicyFragment -> {
                // If the policy web view can go back, nothing happens here. Otherwise backing out
                // counts as declining the policy.
                if (!fragment.canWebViewGoBack())
                    viewModel.setMessageCode(Constants.MSG_DECLINE_POLICY)
            }
            is CreateAccountFragment, is CreateAdultAccount, is CreateChildAccountFragment -> {
                // With the terms shown over a create-account form, back acts like the close icon
                // of a create-account launch.
                if (viewModel.messageCode().value == Constants.MSG_TERMS_AND_POLICY_LOADED) {
                    viewModel.actionBarCloseEvents(true)
                    return
                }

                // The adult and child forms return to the account-type chooser, while the plain
                // create-account form returns to login.
                if (viewModel.isAdultAccount || viewModel.isChildAccount)
                    viewModel.setScreenState(Constants.SCREEN_CHOOSE_CREATE_ACCOUNT_TYPE)
                else
                    viewModel.setScreenState(Constants.SCREEN_LOGIN)
            }
            is SignInHelpFragment -> viewModel.setScreenState(Constants.SCREEN_LOGIN)
            is VerificationCodeFragment -> {
                // A logged-in user goes back to adding a mobile number. Otherwise the verification
                // code came from sign-in help, so back returns there.
                if (AuthenticationHelper.isLoggedIn())
                    viewModel.setScreenState(Constants.SCREEN_ADD_MOBILE_NUMBER)
                else
                    viewModel.setScreenState(Constants.SCREEN_SIGN_IN_HELP)
            }
            is AddMobileNoFragment -> {
                // A logged-in user leaves the activity entirely, while anyone else goes back to
                // login.
                if (AuthenticationHelper.isLoggedIn())
                    finish()
                else
                    viewModel.setScreenState(Constants.SCREEN_LOGIN)
            }
            else -> viewModel.setScreenState(Constants.SCREEN_LOGIN)
        }
    }

    private fun setObservers() {

        viewModel.screenState.observe(this, { screenState ->
            openFragments(screenState)
        })

        // A null intent is ignored. Otherwise its extras become the authenticator result with
        // RESULT_OK, and the same intent is then broadcast locally.
        viewModel.resultIntent.observe(this, { intent ->
            intent?.let {
                setAccountAuthenticatorResult(it.extras)
                setResult(Activity.RESULT_OK, it)

                // A missing status becomes an empty string, which matches neither name, so the
                // activity stays open.
                val loginResult: String =
                    intent.extras?.getString("auth_account_status_type")
                        ?: ""

                if (loginResult == AuthenticationType.LOGIN_SUCCESS.name ||
                    loginResult == AuthenticationType.POLICY_ACCEPTED.name
                ) {
                    // PEPA stays open even after a successful login or policy acceptance.
                    if (authLoginUIType != AuthLoginUIType.PEPA)
                        finish()
                }

                LocalBroadcastManager.getInstance(this).sendBroadcast(it)
            }
        })

        viewModel.getCallbackIntent().observe(this, { intent ->
            intent?.let {
                LocalBroadcastManager.getInstance(this).sendBroadcast(it)
            }
        })
    }

    // Closes the screen when authentication finishes while one of the listed screen states is shown.
    private val loginFinishReceiver = object : BroadcastReceiver() {
        // The action string is compared ignoring case in every check.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.dratetia.auth.finish_authentication_status".equals(action, true)) {
                // A screen state must be set, and onCreate sets one before onStart registers this
                // receiver.
                when (viewModel.screenState.value!!) {
                    Constants.SCREEN_LOGIN -> {
                        viewModel.setMessageCode(Constants.MSG_LOGIN_FINISH_FROM_RECEIVER)
                        d("AuthenticationActivity", "Login Finish from the broadcast receiver")
                        finish()
                        return
                    }
                }
            }

            // Policy, add-mobile and verification screens always finish here. The adult and child
            // creation screens finish only when the helper reports that no mobile number is to be
            // added.
            if (("com.dratetia.auth.finish_authentication_status".equals(
                    action,
                    true
                ) && viewModel.screenState.value == Constants.SCREEN_EULA_POLICY) ||
                ("com.dratetia.auth.finish_authentication_status".equals(
                    action,
                    true
                ) && viewModel.screenState.value == Constants.SCREEN_ADD_MOBILE_NUMBER) ||
                ("com.dratetia.auth.finish_authentication_status".equals(
                    action,
                    true
                ) && viewModel.screenState.value == Constants.SCREEN_NUMBER_VERIFICATION_CODE) ||
                ("com.dratetia.auth.finish_authentication_status".equals(
                    action,
                    true
                ) && viewModel.screenState.value == Constants.SCREEN_CREATE_ADULT_ACCOUNT &&
                        !AuthenticationHelper.isAddMobileNumber()) ||
                ("com.dratetia.auth.finish_authentication_status".equals(
                    action,
                    true
                ) && viewModel.screenState.value == Constants.SCREEN_CREATE_CHILD_ACCOUNT &&
                        !AuthenticationHelper.isAddMobileNumber())
            ) {
                viewModel.setMessageCode(Constants.MSG_LOGIN_FINISH_FROM_RECEIVER)
                d("AuthenticationActivity", "Login Finish from the broadcast receiver")
                finish()
            }
        }
    }

    // Shows the fragment that belongs to the given screen state code.
    private fun openFragments(screenState: Int) {
        // Each state replaces the container's content with a new fragment instance. Only login
        // animates and goes through getFragment so that currentfragment stays in step, and unknown
        // codes change nothing.
        when (screenState) {
            Constants.SCREEN_LOGIN -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                    .replace(R.id.view_container, getFragment())
                    .commit()
            }
            Constants.SCREEN_CREATE_ACCOUNT -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, CreateAccountFragment())
                    .commit()
            }
            Constants.SCREEN_SIGN_IN_HELP -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, SignInHelpFragment())
                    .commit()
            }
            Constants.SCREEN_NUMBER_VERIFICATION_CODE -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, VerificationCodeFragment())
                    .commit()
            }
            Constants.SCREEN_PASSWORD_RESET -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, PasswordResetFragment())
                    .commit()
            }
            Constants.SCREEN_ACCOUNT_LIST -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, UserAccountsFragment())
                    .commit()
            }
            Constants.SCREEN_ADD_MOBILE_NUMBER -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, AddMobileNoFragment())
                    .commit()
            }

            Constants.SCREEN_EULA_POLICY -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, EulaPolicyFragment())
                    .commit()
            }
            Constants.SCREEN_CHOOSE_CREATE_ACCOUNT_TYPE -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, ChooseCreateAccountTypeFragment())
                    .commit()
            }

            Constants.SCREEN_CREATE_ADULT_ACCOUNT -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, CreateAdultAccount())
                    .commit()
            }

            Constants.SCREEN_CREATE_CHILD_ACCOUNT -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.view_container, CreateChildAccountFragment())
                    .commit()
            }

        }
    }

    /**
     * The theme is also passed to the AppCompat delegate so that AppCompat-styled views pick it
     * up.
     */
    override fun setTheme(resid: Int) {
        super.setTheme(resid)
        delegate.setTheme(resid)
    }

    override fun onStart() {
        // Registered on every start and removed in onStop, so it is registered once while the
        // activity is visible.
        initReceiver()
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Paired with initReceiver in onStart, so no broadcast reaches the activity while it is
        // stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginFinishReceiver)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // On a touch down outside the focused EditText's global visible rectangle, compared
        // against the raw touch point, focus is cleared and the keyboard hidden.
        if (event.action == MotionEvent.ACTION_DOWN) {
            (currentFocus as? EditText)?.let {
                val rect = Rect()
                it.getGlobalVisibleRect(rect)
                if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    it.clearFocus()
                    hideKeyboard(this)
                }
            }
        }
        // The event is always passed on, so the touch still reaches its target.
        return super.dispatchTouchEvent(event)
    }

}
