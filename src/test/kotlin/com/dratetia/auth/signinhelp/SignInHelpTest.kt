/*
 * Drives the sign-in help flow end to end under Robolectric, against the `server` inherited from
 * ServerTest. The flow starts at the login screen's help link and goes by email or text message,
 * then through a verification code and the list of accounts on a number, to a new password and a
 * sign-in with it. Every test starts from openHelp. The text-message tests chain textCodeTo and
 * resetRitasPassword, which move from screen to screen and read the code the server recorded in
 * `server.texts`. The @Before step sets the AuthenticationHelper configuration before any activity
 * is built, so tests that change it must do so before calling openHelp.
 */
package com.dratetia.auth.signinhelp

import android.accounts.AccountManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.PasswordResetConfig
import com.dratetia.auth.SystemAccountManager
import com.dratetia.auth.deviceOnline
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.idleUntil
import com.dratetia.auth.login.view.LoginFragment
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.signIn
import com.dratetia.auth.signinhelp.view.PasswordResetFragment
import com.dratetia.auth.signinhelp.view.SignInHelpFragment
import com.dratetia.auth.signinhelp.view.UserAccountsFragment
import com.dratetia.auth.signinhelp.view.VerificationCodeFragment
import com.dratetia.etext.R
import com.google.android.material.textfield.TextInputLayout
import com.melvivik.ppe.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The shadow stands in for the system AccountManager in every test here; the reset test reads the
 * signed-in account back through AccountManager.get.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemAccountManager::class])
class SignInHelpTest : ServerTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Key for the code the server texts: "+44" followed by the national digits that textCodeTo
     * types with a space, e.g. "7700 900123" entered after selecting +44.
     */
    private val ritasNumber = "+447700900123"

    @Before
    fun initialize() {
        deviceOnline(app)
        // The second argument is the account type that the reset test later lists accounts under
        // ("com.melvivik.ppe"), so the two must stay equal.
        AuthenticationHelper.initializeAuthentication(
            app, "com.melvivik.ppe", "com.melvivik.ppe.auth", hashMapOf(EnvironmentType.PROD to EnvironmentConfig("ppe", "", ""))
        )
        AuthenticationHelper.enableSignInHelp(true)
        AuthenticationHelper.setResetPasswordConfiguration(0) // email or text message, as a test may change it
        AuthenticationHelper.enableEmailVerification(true)
        AuthenticationHelper.enableTextVerification(true)
        ServiceBuilder.getInstance(app).updateBaseUrl()
    }

    /**
     * Gives the fragment in the view container, i.e. which help step is showing; tests check its
     * type to know where the flow stands.
     */
    private fun AuthenticationActivity.screen() = supportFragmentManager.findFragmentById(R.id.view_container)

    private fun AuthenticationActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun AuthenticationActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Null while the layout shows no error, so comparing it with a message string stays false
     * until that message appears.
     */
    private fun AuthenticationActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /**
     * The cast needs the text to be Spanned, and single() throws unless the text holds exactly one
     * ClickableSpan, so each link text must carry one link only.
     */
    private fun TextView.tapLink() = (text as Spanned).getSpans(0, text.length, ClickableSpan::class.java).single().onClick(this)

    /** The login screen's sign-in help link. */
    private fun openHelp(): AuthenticationActivity {
        // setup() takes the activity through create, start and resume; it opens on the screen
        // holding the help link tapped next.
        val login = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        login.tap(R.id.tv_sign_in_help)
        idleUntil { login.screen() is SignInHelpFragment }
        return login
    }

    /** Asks for a code by text message to a United Kingdom number. */
    private fun AuthenticationActivity.textCodeTo(number: String) {
        tap(R.id.option_text_msg_radio)
        val countries = findViewById<Spinner>(R.id.spinnerCountryCode)
        // Finds the country by rendering each adapter row and reading its header; first() throws
        // NoSuchElementException if no row starts with "United Kingdom".
        countries.setSelection((0 until countries.count).first {
            countries.adapter.getView(it, null, countries).findViewById<TextView>(R.id.country_name_header).text.startsWith("United Kingdom")
        })
        // Waits until the chosen dial code is displayed before typing, so the number is submitted
        // with +44.
        idleUntil { findViewById<TextView>(R.id.spinner_text).text == "+44" }
        type(R.id.phone_number, number)
        tap(R.id.submit_email_phone_number)
    }

    /** From the help screen to the new-password screen of rita.reader, through a code texted to her number. */
    private fun AuthenticationActivity.resetRitasPassword() {
        textCodeTo("7700 900123")
        idleUntil { screen() is VerificationCodeFragment }
        // getValue throws NoSuchElementException if the server recorded no text for this number.
        type(R.id.verification_code_text, server.texts.getValue(ritasNumber))
        tap(R.id.verify_code)
        // Waits for both rows to exist, because the rows are read by child index right after.
        idleUntil { screen() is UserAccountsFragment && findViewById<RecyclerView>(R.id.rlvAccount).childCount == 2 }
        val rows = findViewById<RecyclerView>(R.id.rlvAccount).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        assertEquals(listOf("rita.reader", "rita.writes"), rows.map { it.findViewById<TextView>(R.id.account_name).text.toString() })
        // Resets only the first row, "rita.reader"; the reset test later checks that "rita.writes"
        // keeps its old password.
        rows[0].findViewById<View>(R.id.reset_account_password).performClick()
        idleUntil { screen() is PasswordResetFragment }
    }

    @Test
    fun aUserAsksForHelpByEmailAndSeesTheSentScreen() {
        val login = openHelp()

        login.type(R.id.email_address, "rita@mail.example")
        login.tap(R.id.submit_email_phone_number)

        idleUntil { login.findViewById<View>(R.id.auth_reset_success).isShown }
        assertEquals("rita@mail.example", login.findViewById<TextView>(R.id.tv_emaildId).text.toString())
        // `server.mails` pairs each address mailed with the account names sent; one mail lists
        // both accounts on the address.
        assertEquals(listOf("rita@mail.example" to listOf("rita.reader", "rita.writes")), server.mails)
        // "Try again" brings the form back.
        login.findViewById<TextView>(R.id.resetMessage).tapLink()
        // After "Try again" the email field is shown again and the sent confirmation is hidden.
        assertTrue(login.findViewById<View>(R.id.email_address).isShown)
        assertFalse(login.findViewById<View>(R.id.auth_reset_success).isShown)
    }

    @Test
    fun anAddressThatIsNoAddressOrNobodysIsRefusedWithItsMessage() {
        val login = openHelp()

        // An address without "@" gets invalid_email_msg. The well-formed but unknown address below
        // gets email_not_registered_msg, and no mail is recorded for it.
        login.type(R.id.email_address, "rita.mail.example")
        login.tap(R.id.submit_email_phone_number)
        idleUntil { login.error(R.id.emailContainer) == login.getString(R.string.invalid_email_msg) }

        login.type(R.id.email_address, "nobody@mail.example")
        login.tap(R.id.submit_email_phone_number)
        idleUntil { login.error(R.id.emailContainer) == login.getString(R.string.email_not_registered_msg) }
        assertTrue(server.mails.none { it.first == "nobody@mail.example" })
    }

    @Test
    fun theHelpScreenOffersTheChannelsTheConfigurationTurnsOn() {
        // With email as the only channel and text verification off, the channel chooser is hidden
        // and only the email field shows.
        AuthenticationHelper.setResetPasswordConfiguration(PasswordResetConfig.EMAIL_ON.value)
        AuthenticationHelper.enableTextVerification(false)
        val byEmail = openHelp()
        assertFalse(byEmail.findViewById<View>(R.id.reset_password_options).isShown)
        assertTrue(byEmail.findViewById<View>(R.id.email_address).isShown)
        assertFalse(byEmail.findViewById<View>(R.id.phone_number).isShown)

        // These settings take effect for the second openHelp only; the first activity was already
        // built under the email-only configuration.
        AuthenticationHelper.setResetPasswordConfiguration(PasswordResetConfig.TEXT_MSG_ON.value)
        AuthenticationHelper.enableTextVerification(true)
        AuthenticationHelper.enableEmailVerification(false)
        val byText = openHelp()
        assertFalse(byText.findViewById<View>(R.id.reset_password_options).isShown)
        assertFalse(byText.findViewById<View>(R.id.email_address).isShown)
        assertTrue(byText.findViewById<View>(R.id.phone_number).isShown)
    }

    @Test
    fun aUserResetsThePasswordOfOneOfTheAccountsOnTheirNumberAndSignsInWithIt() {
        val login = openHelp()
        login.resetRitasPassword()

        // Any value that keeps the password rules works here; the same value is used for the
        // second sign-in below.
        login.type(R.id.password_text, "Reading-2025")
        login.type(R.id.confirm_password_text, "Reading-2025")
        login.tap(R.id.change_password)
        idleUntil { login.findViewById<View>(R.id.lytSuccessfull).isShown }
        login.tap(R.id.btnSignIn)
        idleUntil { login.screen() is LoginFragment }

        // The old password "Reading-2024" must now be refused, and the new one accepted.
        login.signIn("rita.reader", "Reading-2024")
        idleUntil { login.findViewById<View>(R.id.tv_sign_in_error_msg).isShown }
        login.signIn("rita.reader", "Reading-2025")
        // A successful sign-in finishes the authentication activity.
        idleUntil { login.isFinishing }
        // Only the account that was signed in is added to the device.
        assertEquals(listOf("rita.reader"), AccountManager.get(app).getAccountsByType("com.melvivik.ppe").map { it.name })
        // The other account on the same number keeps its password, so the reset changed only the
        // chosen account.
        assertEquals("Writing-2024", server.accounts.getValue("rita.writes").password)
    }

    @Test
    fun anUnknownNumberOrAWrongCodeIsRefusedWithItsMessageAndANewCodeCanBeSent() {
        val login = openHelp()

        // The unknown number is refused with auth_invalid_phone. The country stays +44, so only
        // the digits are retyped for the known number.
        login.textCodeTo("7700 900999")
        idleUntil { login.error(R.id.mobileHintLayout) == login.getString(R.string.auth_invalid_phone) }

        login.type(R.id.phone_number, "7700 900123")
        login.tap(R.id.submit_email_phone_number)
        idleUntil { login.screen() is VerificationCodeFragment }
        val first = server.texts.getValue(ritasNumber)
        // Picks a code that is sure to differ from the one sent: "654321" when the sent code is
        // "123456", otherwise "123456".
        login.type(R.id.verification_code_text, if (first == "123456") "654321" else "123456")
        login.tap(R.id.verify_code)
        idleUntil { login.error(R.id.verification_code_input_layout) == login.getString(R.string.verification_code_incorrect) }

        // The link in the description asks for a new code; the test expects the server's entry for
        // the number to hold the newest code, which is read for the second try.
        login.findViewById<TextView>(R.id.phone_number_desc).tapLink()
        idleUntil { login.findViewById<TextInputLayout>(R.id.verification_code_input_layout).helperText == login.getString(R.string.new_verification_code_sent) }
        login.type(R.id.verification_code_text, server.texts.getValue(ritasNumber))
        login.tap(R.id.verify_code)
        idleUntil { login.screen() is UserAccountsFragment }
    }

    @Test
    fun aNewPasswordMustKeepThePasswordRulesAndBeConfirmed() {
        val login = openHelp()
        login.resetRitasPassword()
        val change = login.findViewById<View>(R.id.change_password)

        // Each password is expected to trip the rule paired with it, e.g. "Read-24" has only 7
        // characters, "Reading-Room" has no digit, and "Xrita.reader25" contains the username of
        // the account being reset.
        for ((password, rule) in listOf(
            "Read-24" to R.string.new_pwd_character_length_validation,
            "reading-2025" to R.string.new_pwd_contain_character_validation,
            "Reading-Room" to R.string.new_pwd_number_validation,
            "Reading#2025" to R.string.new_pwd_contain_spcl_character_validation,
            "Xrita.reader25" to R.string.new_pwd_contain_username
        )) {
            login.type(R.id.password_text, password)
            login.type(R.id.confirm_password_text, password)
            // The password is the assertion message, so a failure names the case that broke.
            assertEquals(password, login.getString(rule), login.error(R.id.password_container))
            // While a rule is broken the change button stays disabled.
            assertFalse(password, change.isEnabled)
        }
        login.type(R.id.password_text, "Reading-2025")
        // The confirmation differs from the password in its last digits, which must give the
        // confirm error and keep the button disabled.
        login.type(R.id.confirm_password_text, "Reading-2052")
        assertEquals(login.getString(R.string.auth_confirm_pass_error), login.error(R.id.confirm_password_container))
        assertFalse(change.isEnabled)
        login.type(R.id.confirm_password_text, "Reading-2025")
        // Only when both fields are valid and equal does the button become enabled.
        assertTrue(change.isEnabled)
    }
}
