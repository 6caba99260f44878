/*
 * Drives the create-account flows end to end under Robolectric. A host activity calls an
 * AuthenticationHelper entry point, and the module's AuthenticationActivity is then built from the
 * intent the host started. The form is filled as a user would fill it, one field at a time, and
 * checks run when focus leaves a field, sometimes behind a progress dialog. For that reason every
 * step waits through idleUntil or settle before the next. Setup turns on create account and roles
 * and turns off the mobile-number step, and single tests flip these flags before opening the form.
 * Results are read back from the server's stored accounts, the account manager and the field
 * errors.
 */
package com.dratetia.auth.createaccount

import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Filterable
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dratetia.auth.AuthLoginUIType
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.SystemAccountManager
import com.dratetia.auth.createaccount.view.AddMobileNoFragment
import com.dratetia.auth.createaccount.view.CreateAccountFragment
import com.dratetia.auth.deviceOnline
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.idleUntil
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.signIn
import com.dratetia.auth.signinhelp.view.VerificationCodeFragment
import com.dratetia.etext.R
import com.google.android.material.textfield.TextInputLayout
import com.melvivik.ppe.LoginScreen
import com.melvivik.ppe.ServerTest
import com.melvivik.ppe.environment.SharedUserDetails
import com.melvivik.ppe.utility.Constants
import com.melvivik.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemAccountManager::class])
class CreateAccountTest : ServerTest() {

    /**
     * Application context shared by the account manager lookups and getSharedPreferences-free
     * helpers below.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun initialize() {
        deviceOnline(app)
        LoginScreen.initializeAuthentication(app)
        // These helper flags are global, so they are set again before every test; a test that
        // changes one does not carry the change into the next.
        AuthenticationHelper.enableCreateAccount(true)
        AuthenticationHelper.enableAddMobileNumber(false)
        AuthenticationHelper.enableRole(true)
        ServiceBuilder.getInstance(app).updateBaseUrl()
    }

    /** The sign-in screen the app's LoginScreen opens, as the code tab starts it. */
    private fun openSignIn(): Pair<LoginScreen, AuthenticationActivity> {
        val intent = Intent(app, LoginScreen::class.java)
            .putExtra("accessCode", "null").putExtra("fromSource", "null").putExtra("qrType", "codeFragment")
        val screen = Robolectric.buildActivity(LoginScreen::class.java, intent).setup().get()
        // Setting up LoginScreen starts AuthenticationActivity itself, and started() builds that
        // activity from the recorded intent.
        return screen to started(screen)
    }

    /** The module's screen that host started through the AccountManager. */
    private fun started(host: Activity) =
        Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

    /** A host app's activity that calls an AuthenticationHelper entry point; its callback's results queue up. */
    private fun hostCalling(call: (AppCompatActivity, (AccountManagerFuture<Bundle>) -> Unit) -> Unit):
            Pair<LinkedBlockingQueue<Bundle>, AuthenticationActivity> {
        // A bare AppCompatActivity is enough as host. Each callback's Bundle goes into the queue,
        // so a test can wait on results.isNotEmpty() and then take it.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = LinkedBlockingQueue<Bundle>()
        call(host) { results.put(it.result) }
        return results to started(host)
    }

    /** The Mojo login screen's sign-up button, which offers an adult or a child account. */
    private fun chooseAccountType(): AuthenticationActivity {
        // Re-initializes with the same config for every environment type and AuthLoginUIType.Mojo,
        // replacing the setup from @Before. The privacy and terms constants are passed in place of
        // the empty strings used elsewhere.
        val config = EnvironmentConfig("ppe", Constants.PRIVACY_POLICY, Constants.TERMS_OF_USE)
        AuthenticationHelper.initializeAuthentication(
            app, LoginScreen.ACCOUNT_TYPE, LoginScreen.AUTH_TOKEN_TYPE,
            HashMap(EnvironmentType.values().associateWith { config }), authLoginUIType = AuthLoginUIType.Mojo
        )
        // The addAccount results are not read here; only the started activity is used.
        val (_, login) = hostCalling { host, callback -> AuthenticationHelper.addAccount(host, { callback(it) }) }
        login.findViewById<View>(R.id.sign_up_enable).performClick()
        // The sign-up click inflates the account-type choice, and the adult button appearing shows
        // that it is ready.
        idleUntil { login.findViewById<View>(R.id.btn_create_adult_account) != null }
        return login
    }

    /**
     * The fragment in view_container is the flow's current step.
     */
    private fun screenOf(login: AuthenticationActivity) = login.supportFragmentManager.findFragmentById(R.id.view_container)

    /**
     * Only names are returned, so tests can compare plain lists of strings.
     */
    private fun accounts() = AccountManager.get(app).getAccountsByType(LoginScreen.ACCOUNT_TYPE).map { it.name }

    /**
     * Types into each field in turn, as a user going from field to field: leaving a field checks it, and the
     * check's progress dialog holds the next field until the server has answered.
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) {
        // requestFocus on a field blurs the previous one, which starts that field's check. The
        // wait for any showing dialog with auth_tv_msg to close holds the typing until the check
        // has answered. For example, with first_name then last_name: first_name is focused and
        // filled; focusing last_name checks first_name; after the wait, last_name is filled.
        for ((id, text) in fields) {
            val field = findViewById<EditText>(id).apply { requestFocus() }
            idleUntil { ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.auth_tv_msg) != null } }
            field.setText(text)
        }
        // No later field takes focus from the last one, so clearing focus is what starts its
        // check.
        findViewById<EditText>(fields.last().first).clearFocus()
        settle()
    }

    /** Runs what the main looper has due, frames included. */
    private fun Activity.settle() = shadowOf(mainLooper).idleFor(Duration.ofMillis(100))

    /**
     * Finds the first index whose adapter row text equals the label; first() throws if none
     * matches, which fails the test. The selection is made without animation, and settle then lets
     * the selection listener run.
     */
    private fun Activity.pick(spinner: Int, text: String) = findViewById<Spinner>(spinner).let { list ->
        list.setSelection((0 until list.count).first { (list.adapter.getView(it, null, list) as TextView).text == text }, false)
        settle()
    }

    /**
     * Null when the layout shows no error.
     */
    private fun Activity.error(layout: Int) = findViewById<TextInputLayout>(layout).error?.toString()

    /** Agrees to the terms and, once the availability checks have answered, sends the form. */
    private fun Activity.agreeAndCreate(beforeSending: () -> Unit = {}) {
        findViewById<CheckBox>(R.id.agreeTermsCheck).isChecked = true
        // The button is enabled only once the form passes its checks, and a last availability
        // check may still show its dialog, so both are waited on. beforeSending then runs between
        // the final check and the send.
        idleUntil { findViewById<View>(R.id.create_account).isEnabled && ShadowDialog.getLatestDialog()?.isShowing != true }
        beforeSending()
        findViewById<View>(R.id.create_account).performClick()
    }

    /** Fills the generic create-account form with a new user's details, as a student from Canada. */
    private fun AuthenticationActivity.fillForm(username: String, email: String = "$username@example.com") {
        // Every form user gets the same password, which the server assertions compare against.
        type(
            R.id.first_name to "Ada", R.id.last_name to "O'Neil", R.id.email_address to email,
            R.id.confirm_email_address to email, R.id.user_name to username, R.id.password to "Lovelace-1815"
        )
        // The label "Canada" is expected to reach the server as country code CA.
        pick(R.id.country_spinner, "Canada")
    }

    @Test
    fun aNewUserCreatesAnAccountFromTheLoginScreenAndIsSignedInWithIt() {
        val (screen, login) = openSignIn()
        login.findViewById<View>(R.id.tv_create_account).performClick()
        idleUntil { screenOf(login) is CreateAccountFragment }

        login.fillForm("ada.oneil")
        // Checking the product-offers box is what the marketingOptIn true assertion relies on.
        login.findViewById<CheckBox>(R.id.cb_agreeProductOffers).isChecked = true
        login.agreeAndCreate()
        // The LoginScreen finishing marks the end of sign-up and sign-in.
        idleUntil { screen.isFinishing }

        val created = server.accounts["ada.oneil"]!!
        // SharedUserDetails is filled in after sign-in completes, so the test waits for the
        // created user's id before comparing.
        idleUntil { SharedUserDetails.userId == created.userId }
        // No role was picked while roles are on, and the server records console_student, not a
        // minor, with marketing opt-in.
        assertEquals(listOf("Ada", "O'Neil", "ada.oneil@example.com", "Lovelace-1815", "CA", "console_student", false, true),
            listOf(created.givenName, created.familyName, created.email, created.password, created.homeCountryCode, created.role,
                created.minor, created.marketingOptIn))
        assertEquals(listOf("ada.oneil"), accounts())
    }

    @Test
    fun anInstructorFindsTheirInstitutionInTheFormThatCreateAccountOpens() {
        val (results, login) = hostCalling { host, callback -> AuthenticationHelper.createAccount(host, { callback(it) }) }
        // createAccount opens the form directly, so it is there as soon as setup returns, with no
        // wait.
        assertTrue(screenOf(login) is CreateAccountFragment)

        login.fillForm("ines.teach")
        login.pick(R.id.user_role_spinner, login.getString(R.string.auth_role_instructor))
        val institution = login.findViewById<AutoCompleteTextView>(R.id.institution)
        institution.requestFocus()
        institution.setText("river")
        // "river" returns two suggestions from the server; settle and showDropDown then open the
        // popup.
        idleUntil { institution.adapter?.count == 2 }
        login.settle()
        institution.showDropDown()
        login.settle()
        // The user types on ("riverd"): the list narrows to one suggestion before the server has answered, and the
        // user taps it.
        (institution.adapter as Filterable).filter.filter("riverd")
        idleUntil { institution.adapter.count == 1 }
        // The popup is the AutoCompleteTextView's private mPopup, reached by reflection; item 0 is
        // the only row left after narrowing.
        ReflectionHelpers.getField<ListPopupWindow>(institution, "mPopup").performItemClick(0)
        assertEquals("Riverdale High School", institution.text.toString())
        login.agreeAndCreate()

        idleUntil { results.isNotEmpty() }
        assertEquals("ines.teach", results.take().getString(AccountManager.KEY_ACCOUNT_NAME))
        val created = server.accounts["ines.teach"]!!
        // The institution chosen by name is stored by its id, together with the instructor role.
        assertEquals("self_identified_instructor" to "org-riverdale-hs", created.role to created.institutionId)
    }

    @Test
    fun anAdultAccountIsMadeThroughItsFormAndItsPasswordSignsInAgainLater() {
        val login = chooseAccountType()
        // The adult form uses its own ids for the password (password_adult) and the country
        // (country_spinner_adult).
        login.findViewById<View>(R.id.btn_create_adult_account).performClick()
        idleUntil { login.findViewById<View>(R.id.password_adult) != null }
        login.settle()

        login.type(
            R.id.first_name to "Grace", R.id.last_name to "Hopper", R.id.email_address to "grace@example.com",
            R.id.confirm_email_address to "grace@example.com", R.id.user_name to "grace.h", R.id.password_adult to "Cobol-1959"
        )
        login.pick(R.id.country_spinner_adult, "United States")
        login.agreeAndCreate()
        idleUntil { login.isFinishing }
        assertEquals(listOf("grace.h"), accounts())
        assertFalse(server.accounts["grace.h"]!!.minor)

        // Later, signed out, the user signs in with the same password.
        AccountManager.get(app).removeAccountExplicitly(AuthenticationHelper.getCurrentAccount())
        val (screen, again) = openSignIn()
        again.signIn("grace.h", "Cobol-1959")
        idleUntil { screen.isFinishing }
        assertEquals(listOf("grace.h"), accounts())
    }

    @Test
    fun aChildAccountIsMadeThroughTheChildFormWithoutARoleWhereRolesAreOff() {
        // Roles are turned off before the form opens, so the child form's role layout is hidden.
        AuthenticationHelper.enableRole(false)
        val login = chooseAccountType()
        login.findViewById<View>(R.id.btn_create_child_account).performClick()
        idleUntil { login.findViewById<View>(R.id.et_first_name) != null }
        login.settle()
        assertFalse(login.findViewById<View>(R.id.child_role_layout).isShown)

        login.type(
            R.id.et_first_name to "Tim", R.id.et_last_name to "Young", R.id.email_address to "parent@example.com",
            R.id.confirm_email_address to "parent@example.com", R.id.user_name to "tim.young", R.id.password to "Blocks-2016"
        )
        login.pick(R.id.country_spinner, "United Kingdom")
        login.agreeAndCreate()
        idleUntil { login.isFinishing }

        val created = server.accounts["tim.young"]!!
        assertTrue(created.minor)
        // The server still stores self_identified_instructor as the role for this child account,
        // even though no role was offered.
        assertEquals("GB" to "self_identified_instructor", created.homeCountryCode to created.role)
    }

    @Test
    fun emptyOrInvalidFieldsAreRefusedWithTheirMessagesAndNothingIsSent() {
        val (_, login) = hostCalling { host, callback -> AuthenticationHelper.createAccount(host, { callback(it) }) }
        val create = login.findViewById<View>(R.id.create_account)
        // Snapshot of the server's account names; the final assertion shows no new account was
        // sent.
        val before = server.accounts.keys.toSet()

        // With every field empty, the first-name layout reports the required-field message.
        create.performClick()
        assertEquals(login.getString(R.string.auth_first_name_required), login.error(R.id.first_name_layout))

        // Each value is chosen to fail its own field's check, and each layout's message is then
        // read in turn.
        login.type(
            R.id.first_name to "R2D2", R.id.last_name to "-", R.id.email_address to "ada@example",
            R.id.confirm_email_address to "ada@example.org", R.id.user_name to "abc", R.id.password to "lovelace1"
        )
        assertEquals(login.getString(R.string.auth_first_name_validation), login.error(R.id.first_name_layout))
        assertEquals(login.getString(R.string.auth_last_name_char_validation), login.error(R.id.last_name_layout))
        assertEquals(login.getString(R.string.email_error_msg), login.error(R.id.email_layout))
        assertEquals(login.getString(R.string.auth_email_address_does_not_match), login.error(R.id.confirm_email_layout))
        assertEquals(login.getString(R.string.user_name_character_length), login.error(R.id.username_layout))
        assertEquals(login.getString(R.string.auth_password_rules), login.error(R.id.password_layout))

        // The username and password are now long enough but break the character rules, which gives
        // different messages from the first round.
        login.type(R.id.user_name to "ada lovelace", R.id.password to "Ada#1815x")
        assertEquals(login.getString(R.string.auth_user_name_validation), login.error(R.id.username_layout))
        assertEquals(login.getString(R.string.auth_password_validation), login.error(R.id.password_layout))
        login.type(R.id.user_name to "ada.l", R.id.password to "Xada.l1815")
        // The username-in-password message is awaited rather than read at once, since it is set
        // after the check on the username field.
        idleUntil { login.error(R.id.password_layout) == login.getString(R.string.auth_password_contain_username) }

        // Valid fields: the terms must be agreed to and a country chosen.
        login.fillForm("ada.l")
        val terms = login.findViewById<CheckBox>(R.id.agreeTermsCheck)
        terms.isChecked = true
        idleUntil { create.isEnabled }
        terms.isChecked = false
        // Unchecking the terms disables the button at once, with no wait needed.
        assertFalse(create.isEnabled)
        terms.isChecked = true
        // Choosing the spinner entry labelled auth_country_code leaves no country chosen, so the
        // button stays disabled even with the terms agreed to.
        login.pick(R.id.country_spinner, login.getString(R.string.auth_country_code))
        assertFalse(create.isEnabled)
        // The email is changed once confirmed; passing through the confirm field, untouched, reports the mismatch.
        login.type(R.id.email_address to "ada@example.org")
        val confirm = login.findViewById<EditText>(R.id.confirm_email_address).apply { requestFocus() }
        idleUntil { ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.auth_tv_msg) != null } }
        // The confirm field is focused and blurred without typing, so its check compares the old
        // confirmed value with the changed email.
        confirm.clearFocus()
        assertEquals(login.getString(R.string.auth_email_address_does_not_match), login.error(R.id.confirm_email_layout))

        assertEquals(before, server.accounts.keys)
        assertTrue(screenOf(login) is CreateAccountFragment)
    }

    @Test
    fun aTakenEmailOrUsernameIsReportedAsTheCodeReportsIt() {
        server.accounts["dana.taken"] = StandInServer.Account(
            "dana.taken", "Taken-2024", "u-dana", "Dana", "Taken", "US", false, false, email = "dana@example.com"
        )
        val (_, login) = hostCalling { host, callback -> AuthenticationHelper.createAccount(host, { callback(it) }) }

        login.type(R.id.email_address to "Dana@example.com")
        idleUntil { login.supportFragmentManager.findFragmentByTag("duplicate_email") != null }
        val duplicate = login.supportFragmentManager.findFragmentByTag("duplicate_email") as DialogFragment
        // "Create account anyway" closes the dialog and leaves the user on the form.
        duplicate.requireDialog().findViewById<View>(R.id.createAccountAnyway).performClick()
        login.settle()
        assertTrue(screenOf(login) is CreateAccountFragment)

        login.type(R.id.user_name to "Dana.Taken")
        // "Dana.Taken" is reported as taken against the stored "dana.taken", so the username check
        // ignores case as well.
        idleUntil { login.error(R.id.username_layout) == login.getString(R.string.auth_username_exist) }

        // The user clears the taken name first: leaving the confirm field checks the name in the field again, and an
        // answer for the old name that came after the new one was typed would mark the new one taken.
        login.type(R.id.user_name to "")
        // Free when checked, taken by someone else before the form is sent: the server's 409.
        login.fillForm("sam.late", "sam@example.com")
        // The account is inserted only after the availability checks have passed, so the send
        // itself is what the server refuses.
        login.agreeAndCreate {
            server.accounts["sam.late"] = StandInServer.Account("sam.late", "Other-2024", "u-sam", "Sam", "Late", "US", false, false)
        }
        idleUntil { login.error(R.id.username_layout) == login.getString(R.string.auth_username_exist) }
        // The existing account keeps its own password, so the refused send changed nothing, and no
        // local account was added.
        assertEquals("Other-2024", server.accounts["sam.late"]!!.password)
        assertEquals(emptyList<String>(), accounts())
    }

    @Test
    fun theTermsAndPrivacyLinksOpenInTheFormAndCloseBackToIt() {
        val (_, login) = openSignIn()
        login.findViewById<View>(R.id.tv_create_account).performClick()
        idleUntil { screenOf(login) is CreateAccountFragment }
        val terms = login.findViewById<TextView>(R.id.agreeTerms_text)
        val webView = login.findViewById<WebView>(R.id.auth_web_view)

        val text = terms.text as Spanned
        // single() requires exactly one clickable span whose text is the privacy-policy label; it
        // throws if there are none or several.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == login.getString(R.string.auth_privacy_policy) }
            .onClick(terms)
        login.settle()
        assertTrue(webView.isShown)
        assertEquals(AuthenticationHelper.getPrivacyPolicyUrl(), shadowOf(webView).lastLoadedUrl)
        assertEquals(login.getString(R.string.auth_privacy_policy), login.findViewById<TextView>(R.id.title_header).text)

        // A phone number in the page, on a device without a dialer: the tap does nothing.
        shadowOf(app).checkActivities(true)
        // true means the WebView does not load the tel: URL itself.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "tel:+18005550100"))

        login.findViewById<View>(R.id.closeIcon).performClick()
        login.settle()
        assertFalse(webView.isShown)
        assertTrue(screenOf(login) is CreateAccountFragment)
    }

    @Test
    fun aNewAccountAddsAMobileNumberVerifiedWithTheCodeSentAndAWrongCodeIsRefused() {
        // With mobile numbers on, a completed create goes to AddMobileNoFragment instead of ending
        // the flow.
        AuthenticationHelper.enableAddMobileNumber(true)
        val (_, login) = hostCalling { host, callback -> AuthenticationHelper.createAccount(host, { callback(it) }) }
        login.fillForm("mo.bile")
        login.agreeAndCreate()
        idleUntil { screenOf(login) is AddMobileNoFragment }

        login.findViewById<EditText>(R.id.phone_number).setText("2015550123")
        login.findViewById<View>(R.id.send_verification_code).performClick()
        idleUntil { screenOf(login) is VerificationCodeFragment }
        val code = login.findViewById<EditText>(R.id.verification_code_text)
        // The server keeps, for each username, the number it was given and the code it sent. The
        // ten digits typed come back with a +1 prefix.
        val (number, sent) = server.mobileCodes["mo.bile"]!!
        assertEquals("+12015550123", number)

        // The wrong code is chosen so that it never matches the sent one: 111111 if the sent code
        // is 999999, otherwise 999999.
        code.setText(if (sent == "999999") "111111" else "999999")
        login.findViewById<View>(R.id.verify_code).performClick()
        idleUntil { login.error(R.id.verification_code_input_layout) == login.getString(R.string.verification_code_incorrect) }
        // After the wrong code, the account still has no mobile number.
        assertNull(server.accounts["mo.bile"]!!.mobile)

        code.setText(sent)
        login.findViewById<View>(R.id.verify_code).performClick()
        idleUntil { login.findViewById<View>(R.id.success_header)?.isShown == true }
        assertEquals("+12015550123", server.accounts["mo.bile"]!!.mobile)
    }
}
