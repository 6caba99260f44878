package com.dratetia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.dratetia.auth.analytics.AnalyticsListener
import com.dratetia.auth.core.Logout
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.listener.AuthStatusListener
import com.dratetia.auth.listener.SignUpButtonClickListener
import com.dratetia.auth.login.model.DeviceInfo
import com.dratetia.auth.login.model.LoginResponseData
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.e
import com.dratetia.auth.utils.getCurrentDeviceId
import com.dratetia.auth.utils.isTablet
import com.dratetia.auth.utils.updatePrivacyPolicyURL
import com.dratetia.auth.utils.updateTermsOfUseURL

/**
 * Authentication Helper class to maintain authentication related operations
 */
object AuthenticationHelper {
    private const val KEY_USER_IDENTITY_ID = "pi.userIdentityId"
    private const val KEY_ACCESS_TOKEN = "pi.accessToken"
    private const val KEY_REFRESH_TOKEN = "key.refreshToken"
    private const val KEY_TIMESTAMP_EXPIRY = "pi.timestampExpiry"
    private const val KEY_AUTH_COMPLETED = "pi.authCompleted"
    private const val KEY_AUTH_CONCERN_REQUIRED = "pi.authConcernRequired"
    private const val KEY_POLICY_CONCERN_REQUIRED = "pi.policyConcernRequired"
    private const val KEY_POLICY_CONCERN_DECLINED = "pi.policyConcernDeclined"
    private const val KEY_ALLOW_ACCOUNT_REMOVAL = "pi.allowAccountRemoval"
    private const val KEY_COOKIES = "pi.cookies"
    private const val KEY_COUNTRY_CODE = "pi.homeCountryCode"
    private const val KEY_SOURCE = "key.source"
    private const val KEY_USER_SESSION_ID = "pi.sessionId"

    const val KEY_CALLBACK = "Callback"
    const val KEY_IS_MULTI_USER_LOGGED_IN = "IS_MULTI_USER_LOGGED_IN"
    const val KEY_ACCOUNT_STATUS_TYPE = "auth_account_status_type"
    const val KEY_LOGIN_HEADER_MESSAGE = "login_header_message"
    const val KEY_LOGIN_BODY_MESSAGE = "login_body_message"
    const val KEY_API_ERROR_MESSAGE = "auth_api_error_message"
    const val KEY_API_STATUS_CODE = "auth_api_status_code"
    const val KEY_LOGIN_STATUS_CODE = "login_status_code"
    const val KEY_CODE_POLICY_AVAILABLE = "policy_available"
    const val KEY_LAUNCH_CREATE_ACCOUNT = "launch_create_account"
    const val KEY_USERNAME = "auth_login_username"
    const val KEY_IS_CANADIAN_USER = "auth_is_canadian_user"
    const val KEY_CANADIAN_FIRST_NAME = "auth_canadian_first_name"
    const val KEY_CANADIAN_LAST_NAME = "auth_canadian_last_name"
    const val KEY_CANADIAN_EMAIL = "auth_canadian_email"

    const val CODE_AUTH_FAILURE = 401
    const val CODE_POLICY_AVAILABLE = 403
    const val CODE_POLICY_DECLINED = 1001
    const val INTERNET_DISCONNECTED = 1002
    const val DATA_ERROR = 1003
    const val OTHER_ERROR = 1004

    private var environmentConfig: HashMap<EnvironmentType, EnvironmentConfig>? = null
    private lateinit var context: Context
    private lateinit var accountType: String
    private lateinit var authTokenType: String

    private var analyticsListener: AnalyticsListener? = null
    private var authStatusListener: AuthStatusListener? = null
    private var signUpButtonClickListener: SignUpButtonClickListener? = null

    private var enableErrorLog: Boolean = true
    private var enableCreateAccount: Boolean = false
    internal var enableCanadianSupport: Boolean = false
    private var enableExternalCreateAccount: Boolean = false
    private var enableGoogleSignIn: Boolean = false
    private var enableTermsOfUse: Boolean = false
    private var enableSignInHelp: Boolean = false
    private var enableDarkMode: Boolean = false
    private var isLandscapeLockedInTablet: Boolean = false
    private var isPortraitLocked: Boolean = false
    private var enableTextVerification: Boolean = true
    private var enableEmailVerification: Boolean = true
    private var enableAddMobileNumber: Boolean = true
    private var userType: Boolean = false
    private var enableRole: Boolean = true
    private var expirationBufferTime: Long = 0L
    private var passwordResetConfig: Int? = 0

    private var authLoginUIType: AuthLoginUIType = AuthLoginUIType.Generic

    internal fun getAuthLoginUIType() = authLoginUIType

    const val SIGN_IN_ATTEMPT = "SignInAttempt"
    const val SIGN_IN_HELP = "SignInHelp"

    const val AUTH_LOGIN_BROADCAST_RECEIVER = "com.dratetia.auth.login.authentication.status"
    const val AUTH_FINISH_BROADCAST_RECEIVER = "com.dratetia.auth.finish_authentication_status"
    const val AUTH_REFRESH_BROADCAST_RECEIVER = "com.dratetia.auth.refresh_authentication_status"

    /**
     * Returns client id defined by client app
     * @return - clientId
     */
    fun getClientId(): String? {
        return environmentConfig?.get(Environment.currentEnvironment)?.clientID
    }

    /**
     * Returns session id
     */
    fun getSessionId(): String? {
        val am = AccountManager.get(context)
        val account = getCurrentAccount()
        return if (account != null) {
            am.getUserData(account, KEY_USER_SESSION_ID)
        } else {
            null
        }
    }

    /**
     * Returns terms of use URL based on current environment
     */
    fun getTermsOfUseUrl(): String {
        // Throws NullPointerException when initializeAuthentication has not run or the current
        // environment has no config.
        val termsConfig =
            environmentConfig?.get(Environment.currentEnvironment)?.termsOfUseUrl!!
        return updateTermsOfUseURL(url = termsConfig)
    }


    /**
     * Returns privacy policy URL based on current environment
     */
    fun getPrivacyPolicyUrl(): String {
        val privacyPolicyConfig =
            environmentConfig?.get(Environment.currentEnvironment)?.privacyPolicyUrl!!
        return updatePrivacyPolicyURL(url = privacyPolicyConfig)
    }

    /**
     *  Enable or disable create account button
     */
    fun enableCreateAccount(enableCreateAccount: Boolean) {
        this.enableCreateAccount = enableCreateAccount
    }

    /**
     * Returns create account button enable/disable
     */
    fun isEnabledCreateAccount(): Boolean {
        return this.enableCreateAccount
    }

    /**
     *  Enable or disable sign in help button
     */
    fun enableSignInHelp(enableSignInHelp: Boolean) {
        this.enableSignInHelp = enableSignInHelp
    }

    /**
     *  Enable or disable terms of use button
     */
    fun enableTermsOfUse(enableTermsOfUse: Boolean) {
        this.enableTermsOfUse = enableTermsOfUse
    }

    /**
     * Set reset password type for security verify
     */
    fun setResetPasswordConfiguration(passwordResetConfig: Int? = 0) {
        this.passwordResetConfig = passwordResetConfig
    }

    /**
     * Returns sign in help button enable/disable
     */
    fun isEnabledSignInHelp(): Boolean {
        return this.enableSignInHelp
    }

    /**
     * Returns terms of use button enable/disable
     */
    fun isEnabledTermsOfUse(): Boolean {
        return this.enableTermsOfUse
    }

    /**
     * Returns current password reset configuration
     */
    fun getResetPasswordCongfiguration(): Int? {
        return this.passwordResetConfig
    }

    /**
     * Enable or disable create account from external app and listener
     */
    fun enableSignUpAccountExternally(
        enableExternalSignUp: Boolean,
        signUpButtonClickListener: SignUpButtonClickListener?
    ) {
        this.enableExternalCreateAccount = enableExternalSignUp
        this.signUpButtonClickListener = signUpButtonClickListener
    }

    /**
     * Returns google sign in enable/disable
     */
    fun isGoogleSignInEnabled(): Boolean {
        return this.enableGoogleSignIn
    }

    /**
     * Enable or disable Google Sign in button
     */
    fun enableGoogleSignIn(enableGoogleSignIn: Boolean) {
        this.enableGoogleSignIn = enableGoogleSignIn
    }

    /**
     * Returns create account from external app enable/disable
     */
    fun isEnableSignUpAccountExternally(): Boolean {
        return this.enableExternalCreateAccount
    }

    /**
     * Notifies the sign up button click listener
     */
    internal fun sigUpButtonCallback() {
        this.signUpButtonClickListener?.onSignUpClicked()
    }

    fun enableRole(enableRole: Boolean) {
        this@AuthenticationHelper.enableRole = enableRole
    }

    fun isEnabledRole(): Boolean {
        return this.enableRole
    }

    /**
     * Enable darkMode
     */
    fun enableDarkMode(enableDarkMode: Boolean) {
        this.enableDarkMode = enableDarkMode
    }

    /**
     * returns darkMode is enable/disable
     */
    fun isDarkModeEnable(): Boolean {
        return enableDarkMode
    }

    /**
     * Set is user is an internal user or not
     */
    internal fun setIsInternalUser(isInternalUser: Boolean) {
        this.userType = isInternalUser
    }

    /**
     * returns user is an internal user or not
     */
    fun isInternalUser(): Boolean {
        return userType
    }

    /**
     * enable portrait lock
     */
    fun enablePortraitLocked(isPortraitLocked: Boolean) {
        this.isPortraitLocked = isPortraitLocked
    }

    /**
     * returns portrait lock is enable or disable
     */
    fun isPortraitLockEnabled(): Boolean {
        return this.isPortraitLocked
    }

    /**
     * enable landscape lock in tablet
     */
    fun enableLandsCapedLockedInTablet(isEnableLandscapeLock: Boolean) {
        this.isLandscapeLockedInTablet = isEnableLandscapeLock
    }

    /**
     * Returns landscape lock is enable or disable
     */
    fun isLandsCapeLockEnabledInTablet(): Boolean {
        return this.isLandscapeLockedInTablet
    }

    /**
     * Show OR Hide In-App Text Messages.
     */
    fun enableTextVerification(enableTextVerification: Boolean) {
        this.enableTextVerification = enableTextVerification
    }

    /**
     * Returns Show OR Hide In-App Text Messages.
     */
    fun isEnabledTextVerification(): Boolean {
        return this.enableTextVerification
    }

    /**
     * Show OR Hide Send Verification Email
     */
    fun enableEmailVerification(enableEmailVerification: Boolean) {
        this.enableEmailVerification = enableEmailVerification
    }

    /**
     * Returns Show OR Hide Send Verification Email.
     */
    fun isEnabledEmailVerification(): Boolean {
        return this.enableEmailVerification
    }

    /**
     * Show OR Hide Add Mobile Number
     */
    fun enableAddMobileNumber(enableAddMobileNumber: Boolean) {
        this.enableAddMobileNumber = enableAddMobileNumber
    }

    /**
     * Returns Show OR Hide Add Mobile Number
     */
    fun isAddMobileNumber(): Boolean {
        return this.enableAddMobileNumber
    }

    /**
     * Initializes values required to start authentication
     * context - Context of the Application
     * accountType - The Account Type
     * authTokenType - The authToken Type
     * environmentConfig - The map that holds the environment configs
     * enableEnvironmentSelection - Flag that decides if end user can select the environment
     */
    fun initializeAuthentication(
        context: Context,
        accountType: String,
        authTokenType: String,
        environmentConfig: HashMap<EnvironmentType, EnvironmentConfig>,
        enableEnvironmentSelection: Boolean = false,
        enableErrorLog: Boolean = false,
        enableCanadianSupport: Boolean = false,
        expirationBufferTime: Long = 0,
        defaultEnvironment: EnvironmentType = EnvironmentType.PROD,
        authLoginUIType: AuthLoginUIType = AuthLoginUIType.Generic
    ) {
        // This must run before any other member that uses context, accountType or authTokenType.
        // Those are lateinit, and reading them earlier throws
        // UninitializedPropertyAccessException.
        this.environmentConfig = environmentConfig
        this.context = context
        this.accountType = accountType
        this.authTokenType = authTokenType
        this.enableErrorLog = enableErrorLog
        this.enableCanadianSupport = enableCanadianSupport
        this.expirationBufferTime = expirationBufferTime
        this.authLoginUIType = authLoginUIType
        // Stores the position of defaultEnvironment in Environment.allEnvironments. If it is not
        // in that list, indexOf gives -1.
        Environment.setDefaultEnvironment(Environment.allEnvironments.indexOf(defaultEnvironment))
        Environment.switchEnvironment(context)
        Environment.allowedEnvironmentSelection = enableEnvironmentSelection
    }

    /**
     * Check a valid authentication exists in the device or not.
     * The matching accountType is checked during validity check.
     * @return true if the valid account authentication exists on the device
     * @return else false
     */
    fun isLoggedIn(): Boolean {
        val account = getCurrentAccount()
        return account != null
    }

    fun isErrorLogEnabled(): Boolean {
        return enableErrorLog
    }

    /**
     * Fetch the user id of the logged in user.
     */
    fun getLoggedInUserId(): String? {
        val am = AccountManager.get(context)
        val account = getCurrentAccount()
        return if (account != null) am.getUserData(account, KEY_USER_IDENTITY_ID) else null
    }

    /**
     * Fetch the logged in user country code
     */
    fun getCountryCode(): String? {
        val am = AccountManager.get(context)
        val account = getCurrentAccount()
        return if (account != null) am.getUserData(account, KEY_COUNTRY_CODE) else null
    }

    /**
     * Returns a list of Accounts with accountType defined by current application
     */
    fun getAccounts(): Array<Account> {
        val am = AccountManager.get(context)
        return am.getAccountsByType(accountType)
    }

    /**
     * The current account is always the first one AccountManager returns for accountType. Every
     * per-user getter and setter here reads or writes that account.
     */
    fun getCurrentAccount(): Account? {
        val account = getAccounts()
        return if (account.isNotEmpty()) account[0] else null
    }

    fun getAccountByName(userName: String): Account? {
        val accounts = getAccounts()
        accounts.forEach {
            if (it.name == userName) {
                return it
            }
        }
        return null
    }

    /**
     * Adds a new account under AccountManager
     * @param context Pass in a valid AppCompatActivity
     * @param callback A valid account manager callback, typically the calling activity should implement a callback
     */
    fun addAccount(context: AppCompatActivity?, callback: AccountManagerCallback<Bundle>) {
        // A null activity fails with IllegalArgumentException. The callback is non-null by type.
        require(!(context == null)) { "Invalid context and/or callback" }

        val optionsBundle = Bundle()
        optionsBundle.putString(KEY_SOURCE, "app")

        val am = AccountManager.get(context)
        am.addAccount(accountType, authTokenType, null, optionsBundle, context, callback, null)
    }

    /**
     * Adds a new account under AccountManager with Analytics listener
     * @param context Pass in a valid AppCompatActivity
     * @param callback A valid account manager callback, typically the calling activity should implement a callback
     */
    fun addAccount(
        context: AppCompatActivity?,
        callback: AccountManagerCallback<Bundle>,
        eventListener: AnalyticsListener
    ) {
        require(!(context == null)) { "Invalid context and/or callback" }

        // The listener is kept in this singleton and replaces any earlier one. It stays set across
        // later addAccount calls that do not pass one.
        this.analyticsListener = eventListener

        val optionsBundle = Bundle()
        optionsBundle.putString(KEY_SOURCE, "app")

        val am = AccountManager.get(context)
        am.addAccount(accountType, authTokenType, null, optionsBundle, context, callback, null)
    }

    /**
     * Adds a new account under AccountManager with Authentication status listener
     * @param context Pass in a valid AppCompatActivity
     * @param callback A valid account manager callback, typically the calling activity should implement a callback
     * @param authStatusListener
     */
    fun addAccount(
        context: AppCompatActivity?,
        callback: AccountManagerCallback<Bundle>,
        authStatusListener: AuthStatusListener
    ) {
        require(!(context == null)) { "Invalid context and/or callback" }

        this.authStatusListener = authStatusListener

        val optionsBundle = Bundle()
        optionsBundle.putString(KEY_SOURCE, "app")

        val am = AccountManager.get(context)
        am.addAccount(accountType, authTokenType, null, optionsBundle, context, callback, null)
    }

    /**
     * Adds a new account under AccountManager with Authentication status listener and Analytics listener
     * @param context Pass in a valid AppCompatActivity
     * @param callback A valid account manager callback, typically the calling activity should implement a callback
     * @param authStatusListener
     */
    fun addAccount(
        context: AppCompatActivity?,
        callback: AccountManagerCallback<Bundle>,
        authStatusListener: AuthStatusListener,
        eventListener: AnalyticsListener
    ) {
        require(!(context == null)) { "Invalid context and/or callback" }

        this.authStatusListener = authStatusListener
        this.analyticsListener = eventListener

        val optionsBundle = Bundle()
        optionsBundle.putString(KEY_SOURCE, "app")

        val am = AccountManager.get(context)
        am.addAccount(accountType, authTokenType, null, optionsBundle, context, callback, null)
    }

    /**
     * Adds a new account under AccountManager, launches create account activity
     * @param context Pass in a valid AppCompatActivity
     * @param callback A valid account manager callback, typically the calling activity should implement a callback
     */
    fun createAccount(context: AppCompatActivity?, callback: AccountManagerCallback<Bundle>) {
        require(!(context == null)) { "Invalid context and/or callback" }

        val optionsBundle = Bundle()
        optionsBundle.putString(KEY_SOURCE, "app")
        // The same addAccount request as a login, plus a flag that the authenticator reads to open
        // account creation.
        optionsBundle.putBoolean(KEY_LAUNCH_CREATE_ACCOUNT, true)

        val am = AccountManager.get(context)
        am.addAccount(accountType, authTokenType, null, optionsBundle, context, callback, null)
    }

    /**
     * Fetches the authToken for the current account.
     */
    internal fun getAuthToken(): String? {
        // Reads only the cached token and never contacts the authenticator, so it can return null
        // even when a fresh token could be fetched.
        val authToken: String?
        val account = getCurrentAccount()
        val am = AccountManager.get(context)
        authToken = if (account != null) {
            am.peekAuthToken(account, authTokenType)
        } else {
            null
        }
        return authToken
    }

    /**
     * Fetches the authToken for the current account.
     * The function is blocking, and should not be called from the main thread.
     *
     * This would return a null token if the authentication does not exist or the account type does not match
     *
     * @param forceUpdate Flag to check if existing token should be overwritten
     * @param callback A valid account manager callback, typically the calling activity should implement a callback
     */
    fun blockingGetAuthToken(
        forceUpdate: Boolean,
        notifyAuthFailure: Boolean,
        callback: AccountManagerCallback<Bundle>?
    ): String? {
        val authToken: String?
        val account = getCurrentAccount()

        if (account == null) {
            authToken = null
        } else {
            val am = AccountManager.get(context)
            val existingToken = am.peekAuthToken(account, authTokenType)
            // forceUpdate always drops the cached token. Otherwise it is dropped only when the
            // stored expiry has passed, so the next peek returns null and a fresh token is
            // requested.
            if (forceUpdate) {
                d(message = "Invalidating existing token")
                am.invalidateAuthToken(accountType, existingToken)
            } else {
                invalidateTokenIfExpired(am, account)
            }

            // The token is peeked again after any invalidation. If it is still there it is
            // returned without a network round trip. Otherwise getAuthToken(...).result blocks
            // until the authenticator answers. Any failure is logged and yields null.
            authToken = am.peekAuthToken(account, authTokenType) ?: try {
                am.getAuthToken(account, authTokenType, null, notifyAuthFailure, callback, null).result?.getString(
                    AccountManager.KEY_AUTHTOKEN
                )
            } catch (ex: Exception) {
                e("Exception", message = ex.message, exception = ex)
                null
            }
        }
        return authToken
    }

    /**
     * Update current account in account manager as invalid.
     *
     * @param context Context to be used to contact Account Manager.
     * @param account Account to be removed.
     * @param callback A valid account manager callback, typically the calling activity should implement a callback.
     * @param remove Flag to remove the account. If false, it will keep the account and mark as invalid.
     */
    fun invalidateAccount(
        context: Context?,
        account: Account?,
        callback: AccountManagerCallback<Bundle>?,
        remove: Boolean
    ) {
        if (account == null || context == null) {
            e(message = "Invalid account, callback and/or context. Aborting account removal.")
            return
        }

        val accountName = account.name
        val am = AccountManager.get(context)

        // Marks the account passed in, which may not be the first account of the type.
        am.setUserData(account, KEY_AUTH_COMPLETED, "false")

        if (remove) {
            d(message = "Explicitly removes account: $accountName")
            // The removal flag is written before removeAccount, so that code that checks
            // allowAccountRemoved while the removal runs sees true.
            am.setUserData(account, KEY_ALLOW_ACCOUNT_REMOVAL, remove.toString())
            am.removeAccount(account, null, callback, null)
        } else {
            d(message = "Implicitly removes account: $accountName")
            am.clearPassword(account)
            am.setUserData(account, KEY_USER_IDENTITY_ID, "")
            am.setUserData(account, KEY_ACCESS_TOKEN, "")
            am.setUserData(account, KEY_REFRESH_TOKEN, "")
            am.setUserData(account, KEY_TIMESTAMP_EXPIRY, "")
            am.setUserData(account, KEY_AUTH_COMPLETED, "false")
            am.setUserData(account, KEY_COUNTRY_CODE, "")
            val accessToken = am.peekAuthToken(account, authTokenType)
            am.invalidateAuthToken(accountType, accessToken)
        }
    }

    /**
     * Returns true is the access token(received on authenticated) is expired else false
     */
    fun isAccessTokenExpired(): Boolean {
        var isExpired = false
        val am = AccountManager.get(context)
        val account = getCurrentAccount()
        account?.let {
            val expiryTimeStamp = am.getUserData(account, KEY_TIMESTAMP_EXPIRY)
            // An empty or missing expiry, as after invalidateAccount clears it, is treated as
            // expired. With no current account the method returns false instead.
            if (TextUtils.isEmpty(expiryTimeStamp)) {
                isExpired = true
            } else {
                val now = System.currentTimeMillis()
                // Throws NumberFormatException if the stored value is not a number. Any value at
                // or before now counts as expired, so an expiry equal to now is already expired.
                val diff = now - expiryTimeStamp.toLong()
                isExpired = diff >= 0
            }
        }
        return isExpired
    }

    private fun invalidateTokenIfExpired(am: AccountManager, account: Account) {
        val isExpired = isAccessTokenExpired()
        if (isExpired) {
            d(message = "Token expired. Invalidating: ${account.name}")
            val existingToken = am.peekAuthToken(account, authTokenType)
            am.invalidateAuthToken(accountType, existingToken)
        }
    }

    /**
     * Check Auth token is available.
     *
     * @return true if Auth token is available
     */
    fun isAuthTokenAvailable(): Boolean {
        val am = AccountManager.get(context)
        val account = getCurrentAccount()

        if (account == null) {
            return false
        }
        return am.peekAuthToken(account, authTokenType) != null
    }

    fun isAuthCompleted(): Boolean {
        val account = getCurrentAccount()
        if (account == null) {
            return false
        }

        val am = AccountManager.get(context)
        val authStatus = am.getUserData(account, KEY_AUTH_COMPLETED)
        // The value is compared case-insensitively, so only "true" in any case counts as
        // completed.
        return authStatus != null && authStatus.equals("true", ignoreCase = true)
    }

    fun setAuthCompleted(isAuthCompleted: Boolean) {
        val account = getCurrentAccount()
        if (account != null) {
            val am = AccountManager.get(context)
            am.setUserData(account, KEY_AUTH_COMPLETED, isAuthCompleted.toString())
        }
    }

    fun allowAccountRemoved(): Boolean {
        val account = getCurrentAccount()
        if (account == null) {
            return false
        }

        val am = AccountManager.get(context)
        val accountRemoved = am.getUserData(account, KEY_ALLOW_ACCOUNT_REMOVAL)

        return accountRemoved != null && accountRemoved.equals("true", ignoreCase = true)
    }

    fun setAccountRemoval(allowRemoval: Boolean) {
        val account = getCurrentAccount()
        if (account != null) {
            val am = AccountManager.get(context)
            am.setUserData(account, KEY_ALLOW_ACCOUNT_REMOVAL, allowRemoval.toString())
        }
    }

    fun isConsentRequired(planetKey: Int): Boolean {
        val account = getCurrentAccount() ?: return false

        val am = AccountManager.get(context)

        // Only 401, 403 and 1001 map to stored flags. Any other code returns false.
        when (planetKey) {
            CODE_AUTH_FAILURE -> {
                val isConcernRequired = am.getUserData(account, KEY_AUTH_CONCERN_REQUIRED)
                // A flag counts as set only when it reads "true": setIsConsentRequired(key, false)
                // writes "false" and removeConcernRequired writes "", and both clear it.
                return isConcernRequired?.toBoolean() == true
            }

            CODE_POLICY_AVAILABLE -> {
                val isPolicyConcernRequired = am.getUserData(account, KEY_POLICY_CONCERN_REQUIRED)
                return isPolicyConcernRequired?.toBoolean() == true
            }

            CODE_POLICY_DECLINED -> {
                val isPolicyConcernDeclined = am.getUserData(account, KEY_POLICY_CONCERN_DECLINED)
                return isPolicyConcernDeclined?.toBoolean() == true
            }

            else -> return false
        }
    }

    /**
     * Writes arbitrary user data on the current account. It does nothing when no account exists.
     */
    fun setCustomValue(key: String, value: String) {
        val account = getCurrentAccount()
        if (account != null) {
            val am = AccountManager.get(context)
            am.setUserData(account, key, value)
        }
    }

    fun getCustomValue(key: String): String? {
        val account = getCurrentAccount()
        return if (account != null) {
            val am = AccountManager.get(context)
            am.getUserData(account, key)
        } else {
            null
        }
    }

    // Device info as "mobile_app|" followed by its JSON form
    fun getDeviceInfo(app: Context): String {
        // Example: mobile_app|{"deviceId":...}. The JSON field names follow DeviceInfo's
        // serialized fields.
        val builder = StringBuilder()
        builder.append("mobile_app|")
        val gson = Gson()
        val deviceId = getCurrentDeviceId(app)
        val deviceType = if (app.isTablet()) "Tablet" else "Phone"
        val model = Build.MODEL
        val operatingSystem = "Android"
        val userAgent = "Android Device"
        builder.append(
            gson.toJson(
                DeviceInfo(
                    deviceId,
                    deviceType,
                    model,
                    operatingSystem,
                    userAgent
                )
            )
        )
        return builder.toString()
    }

    fun setIsConsentRequired(planetKey: Int, required: Boolean) {
        val account = getCurrentAccount()
        if (account != null) {
            val am = AccountManager.get(context)
            // Codes other than the three flag codes are ignored silently.
            when (planetKey) {
                CODE_AUTH_FAILURE -> am.setUserData(account, KEY_AUTH_CONCERN_REQUIRED, required.toString())
                CODE_POLICY_AVAILABLE -> am.setUserData(account, KEY_POLICY_CONCERN_REQUIRED, required.toString())
                CODE_POLICY_DECLINED -> am.setUserData(account, KEY_POLICY_CONCERN_DECLINED, required.toString())
            }
        }
    }

    fun removeConcernRequired(vararg statusCodes: Int) {
        val account: Account? = getCurrentAccount()
        if (account != null) {
            val am = AccountManager.get(context)
            statusCodes.iterator().forEach { planetKey: Int ->
                when (planetKey) {
                    CODE_AUTH_FAILURE -> am.setUserData(account, KEY_AUTH_CONCERN_REQUIRED, "")
                    CODE_POLICY_AVAILABLE -> am.setUserData(account, KEY_POLICY_CONCERN_REQUIRED, "")
                    CODE_POLICY_DECLINED -> am.setUserData(account, KEY_POLICY_CONCERN_DECLINED, "")
                }
            }
        }
    }

    fun getAuthCookies(): String? {
        val account: Account? = getCurrentAccount()
        return if (account != null) {
            val am = AccountManager.get(context)
            am.getUserData(account, KEY_COOKIES)
        } else {
            null
        }
    }

    fun setAuthCookies(authCookies: String) {
        val account: Account? = getCurrentAccount()
        if (account != null) {
            val am = AccountManager.get(context)
            am.setUserData(account, KEY_COOKIES, authCookies)
        }
    }

    suspend fun signOutUser(context: Context?, callback: AccountManagerCallback<Bundle>?): Int? {
        val am = AccountManager.get(context)
        val account = getCurrentAccount()
        // Returns 0 when there is no account or no refresh token. Otherwise it returns the status
        // code from the logout call.
        var statusCode = 0
        account?.let{
            var refreshToken: String? = am.getUserData(account, KEY_REFRESH_TOKEN)
            // If no refresh token is stored, it is recovered from the cookie string as the text
            // after "PiAuthSession=" up to the next ";". Example: "a=1; PiAuthSession=xyz; b=2"
            // gives "xyz".
            if (refreshToken.isNullOrEmpty()) {
                // Fall back to the session value stored in the auth cookies
                getAuthCookies()?.let { authCookies ->
                    val cookies = authCookies.split("PiAuthSession=")
                    if (cookies.size > 1) {
                        refreshToken = cookies[1].split(";").let { it2 ->
                            if (it2.isNotEmpty()) {
                                it2[0]
                            } else {
                                ""
                            }
                        }
                    }
                }
            }
            // The refresh token is read before invalidateAccount, because removal discards the
            // user data it lives in. The account is removed even when no token is found, and no
            // logout call is made then.
            invalidateAccount(
                context = context,
                account = account,
                callback = callback,
                remove = true
            )

            if (!refreshToken.isNullOrEmpty()) {
                val logout = Logout(context!!)
                statusCode = logout.logout(token = refreshToken!!)
            }
        }
        return statusCode
    }

    internal fun updateSuccessAccount(
        userName: String,
        loginResponse: LoginResponseData?,
        isMultiUserLoggedIn: Boolean,
        screenState: Int
    ): Intent? {

        // Returns null without touching AccountManager when there is no login response.
        loginResponse?.let { response ->
            val account = Account(userName, accountType)
            val intent = Intent(AUTH_LOGIN_BROADCAST_RECEIVER)
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType)
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, response.access_token)
            intent.putExtra(KEY_IS_MULTI_USER_LOGGED_IN, isMultiUserLoggedIn)
            intent.putExtra(KEY_ACCOUNT_STATUS_TYPE, AuthenticationType.LOGIN_SUCCESS.name)

            val am = AccountManager.get(context)
            // The password is a fixed placeholder. If the account already exists,
            // addAccountExplicitly returns false and the user data below is overwritten on the
            // existing account.
            am.addAccountExplicitly(account, "NotStored", null)

            updateUserData(
                am, account, response, screenState
            )
            return intent
        }
        return null
    }

    /**
     * Returns an absolute expiry in epoch milliseconds as a string, because AccountManager user
     * data only holds strings. isAccessTokenExpired compares it with System.currentTimeMillis().
     */
    private fun getExpiryTimestamp(expiresIn: String?): String {
        // A missing or empty expires_in falls back to 1800 seconds. A non-numeric value makes
        // toInt() throw.
        val expiresInTemp = if (TextUtils.isEmpty(expiresIn)) {
            "1800"
        } else {
            expiresIn!!
        }
        // Subtracts the buffer only when it is positive and smaller than the lifetime, so the
        // stored expiry comes earlier than the server's. Example: expires_in "3600" with a buffer
        // of 300 stores now + 3,300,000 ms. With a buffer of 3600 or more, the full 3600 seconds
        // is used.
        return if (expirationBufferTime > 0 && expiresInTemp.toInt() > expirationBufferTime) {
            (System.currentTimeMillis() + ((expiresInTemp.toInt() - expirationBufferTime) * 1000)).toString()
        } else {
            (System.currentTimeMillis() + (expiresInTemp.toInt() * 1000)).toString()
        }
    }

    internal fun updateUserData(
        accountManager: AccountManager,
        account: Account,
        response: LoginResponseData,
        screenState: Int = 0
        ) {
        accountManager.setUserData(account, KEY_USER_IDENTITY_ID, response.userId)
        accountManager.setUserData(account, KEY_ACCESS_TOKEN, response.access_token)
        accountManager.setUserData(account, KEY_REFRESH_TOKEN, response.refresh_token)
        accountManager.setUserData(account, KEY_TIMESTAMP_EXPIRY, getExpiryTimestamp(response.expires_in))
        accountManager.setUserData(account, KEY_COOKIES, response.cookie)
        accountManager.setUserData(account, KEY_AUTH_COMPLETED, "true")
        // The access token is stored both as user data and as the cached auth token, which is what
        // peekAuthToken returns.
        accountManager.setAuthToken(account, authTokenType, response.access_token)
        accountManager.setUserData(account, KEY_COUNTRY_CODE, response.homeCountryCode)
        accountManager.setUserData(account, KEY_USER_SESSION_ID, response.sessionId)

        // Writes the same completed flag again, this time on getCurrentAccount(), which can differ
        // from the account parameter when several accounts exist.
        setAuthCompleted(true)
        // Only screens that finish the login flow notify the status listener
        if (screenState == Constants.SCREEN_EULA_POLICY || screenState == Constants.SCREEN_LOGIN || (screenState == Constants.SCREEN_CREATE_ADULT_ACCOUNT && !AuthenticationHelper.isAddMobileNumber()) || (screenState == Constants.SCREEN_CREATE_CHILD_ACCOUNT && !AuthenticationHelper.isAddMobileNumber())) {
            updateAuthStatusListener()
        }
    }

    internal fun updateAuthStatusListener() {
        this.authStatusListener?.onSuccessLogin()
    }

    internal fun updateEventListener(bundle: Bundle) {
        this.analyticsListener?.updateEvents(bundle)
    }
}
