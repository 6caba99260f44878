/*
 * Runs the sign-in, account-creation, EULA-consent and password-reset screens by calling network
 * services and reporting results through LiveData. Public methods are called from the UI: most
 * check connectivity, launch a request on viewModelScope with Dispatchers.IO, and pass the Result
 * to a private handler. Handlers never return values; they post a screen constant to screenState,
 * an outcome code to messageCode, and a status Intent to resultIntent or callBackIntent for the
 * host to observe. Steps are linked by fields: phoneNumber, ownerId and isCreateAccount carry an
 * OTP send into its verify and resend, and escrowData carries a fetched EULA into its acceptance.
 * So a verify must follow a successful send, and acceptEulaPolicies must follow a successful
 * policy fetch.
 */
package com.dratetia.auth.login.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.dratetia.auth.AuthLoginUIType
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.AuthenticationType
import com.dratetia.auth.analytics.createAccountEvent
import com.dratetia.auth.analytics.signInFailedEvent
import com.dratetia.auth.analytics.signInSuccessEvent
import com.dratetia.auth.analytics.tapOnCreateAccountLinkEvent
import com.dratetia.auth.analytics.tapOnSignHelpLink
import com.dratetia.auth.createaccount.model.AccountInfos
import com.dratetia.auth.createaccount.model.AccountList
import com.dratetia.auth.createaccount.model.CreateAccount
import com.dratetia.auth.createaccount.model.CreateAccountResponse
import com.dratetia.auth.createaccount.model.CreateEscrowResponse
import com.dratetia.auth.createaccount.model.EmailTemplateNotFound
import com.dratetia.auth.createaccount.model.EmailUserNameAvailableResponse
import com.dratetia.auth.createaccount.model.EscrowData
import com.dratetia.auth.createaccount.model.EscrowResponse
import com.dratetia.auth.createaccount.model.InstitutionResponse
import com.dratetia.auth.createaccount.model.Organization
import com.dratetia.auth.createaccount.model.ResetPasswordResponse
import com.dratetia.auth.createaccount.model.SendCreateAccountOTPResponse
import com.dratetia.auth.createaccount.repo.CreateAccountAPI
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.login.model.CookieInfo
import com.dratetia.auth.login.model.LoginError
import com.dratetia.auth.login.model.LoginResponse
import com.dratetia.auth.login.model.PolicyId
import com.dratetia.auth.login.model.PolicyInfo
import com.dratetia.auth.login.repo.LoginAPI
import com.dratetia.auth.network.Result
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.signinhelp.model.PasswordResetResponse
import com.dratetia.auth.signinhelp.model.SendVerificationCodeResponse
import com.dratetia.auth.signinhelp.repo.SignInHelpAPI
import com.dratetia.auth.utils.Constants
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.e
import com.dratetia.auth.utils.getAppLanguage
import com.dratetia.auth.utils.getCookie
import com.dratetia.auth.utils.getMD5
import com.dratetia.auth.utils.getPhoneNumberDigit
import com.dratetia.auth.utils.isOnline
import com.dratetia.etext.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

/**
 * Extends AndroidViewModel so the Application is kept for connectivity checks, ServiceBuilder,
 * string resources and analytics bundles, and so coroutines started in viewModelScope are
 * cancelled when the view model is cleared.
 */
internal class LoginViewModel(val app: Application) : AndroidViewModel(app) {

    // LiveData variable to get updated screen state
    val screenState = MutableLiveData<Int>()
    /**
     * Outcome codes from Constants. They are almost always set with postValue from IO coroutines,
     * so a read of value on the main thread, as in actionBarCloseEvents, sees a posted code only
     * after the main thread has applied it.
     */
    val messageCode = MutableLiveData<Int>()
    /**
     * Returns the same LiveData as the messageCode property, for callers that prefer a function.
     */
    fun messageCode() = messageCode
    /**
     * Receives the final status Intent of a sign-in, sign-in failure, policy decline, policy
     * acceptance or policy-fetch failure.
     */
    val resultIntent = MutableLiveData<Intent>()
    /**
     * Set by sendResetPasswordOTP and sendCreateAccountOTP, then read by verifyResetOTP. Because
     * it is lateinit, verifying a reset code before any send throws instead of sending an empty
     * number.
     */
    lateinit var phoneNumber: String
        private set
    /**
     * Stored by both OTP send methods; resendOTP reads it back on the create-account path instead
     * of its own phoneCode argument.
     */
    lateinit var countryCode: String
    /**
     * Carries tap notifications, with a "Callback" extra of "SignInAttempt" or "SignInHelp".
     */
    private val callBackIntent = MutableLiveData<Intent>()
    /**
     * Owner id from the reset-password OTP send response, or empty when absent. verifyResetOTP
     * sends it with the code. The create-account send also stores it, but create-account
     * verification does not use it.
     */
    private lateinit var ownerId: String
    /**
     * True marks an internal user, as set by internalUserType. signIn posts false on every
     * password sign-in, and updateLoggedInResponse reads it to set the helper's internal-user
     * flag.
     */
    private val userType = MutableLiveData<Boolean>()
    /**
     * Set only when reset-code verification succeeds with account data; getAccountList throws
     * until then.
     */
    private lateinit var resetPasswordInfo: ResetPasswordResponse

    /**
     * Variable - createAccount.
     * This used to maintain the Create account model object in global.
     */
    private lateinit var createAccount: CreateAccount
    /**
     * Set when the EULA policy fetch succeeds and stays null if that response has no data.
     * getPolicyInfo and acceptEulaPolicies read its value, ticket and userName.
     */
    private var escrowData: EscrowData? = null
    /**
     * Must be assigned by the caller before createNewPassword; its resetUrl must contain
     * "reset-pw/".
     */
    lateinit var accountInfo: AccountInfos
    /**
     * Chooses the flow for resendOTP and verifyMobileCode: a successful create-account OTP send
     * sets it to true, and a successful reset OTP send sets it to false.
     */
    private var isCreateAccount = false
    /**
     * createAdultAccount and createChildAccount set this flag and isAdultAccount so that exactly
     * one of them is true. Nothing here clears them, so after either choice actionBarCloseEvents
     * on a create-account screen returns to the type chooser.
     */
    var isChildAccount = false
    var isAdultAccount = false
    /**
     * Set when an institution search succeeds; getInstituteList throws until the first success.
     */
    private lateinit var institutionList: List<Organization>

    // Determine the Login UI type of launch
    fun getAuthUIType(): AuthLoginUIType = AuthenticationHelper.getAuthLoginUIType()

    /**
     * Returns the reset links data saved by a successful verification; it throws if called before
     * that.
     */
    fun getAccountList() = resetPasswordInfo

    fun getInstituteList() = institutionList

    fun getCallbackIntent() = callBackIntent

    fun getUserTypes() = userType

    var isInternalUser = false

    /** To Sign In function.
     *
     *  @param username  User account name or Primary Email address.
     *  @param password  User account password associate with username.
     *  @param switchMobileScreen  If switch the app into setup mobile screen after user log in.
     */
    fun signIn(userName: String, password: String, switchMobileScreen: Boolean = false) {
        // When offline, only the offline message is posted: no request is made and no
        // SignInAttempt callback is sent.
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        // The request runs in a coroutine, so signIn returns at once and the callback intent below
        // is posted without waiting for the response.
        viewModelScope.launch(Dispatchers.IO) {
            val service =
                ServiceBuilder.getInstance(app).createService(LoginAPI::class.java)

            // A missing client id is sent as an empty string, not left out.
            val query: HashMap<String, String> = HashMap(5)
            query["client_id"] = AuthenticationHelper.getClientId() ?: ""
            query["grant_type"] = "password"
            query["password"] = password
            query["username"] = userName
            query["isMobile"] = "true"

            val response = service.loginAuthentication(
                query,
                AuthenticationHelper.getDeviceInfo(app)
            )
            // Every password sign-in resets the internal-user flag, so an earlier
            // internalUserType(true) does not carry into this login.
            userType.postValue(false)
            // checkCanadianUser takes the helper's enableCanadianSupport flag, so a plain 401
            // failure can start signInCanadianUser with the same credentials.
            updateLoggedInResponse(
                response,
                userName,
                password,
                switchMobileScreen,
                AuthenticationHelper.enableCanadianSupport
            )
        }
        // Posted on every online attempt, before and whatever the login outcome.
        Intent("com.dratetia.auth.login.authentication.status").also {
            it.putExtra("Callback", "SignInAttempt")
            callBackIntent.postValue(it)
        }
    }

    /** Check if user name & password is canadian type, response handle.
     *
     *  @param username  User account name or Primary Email address.
     *  @param password  User account password associate with username.
     *  @param switchMobileScreen  If switch the app into setup mobile screen after user sign in.
     */
    private fun signInCanadianUser(userName: String, password: String, switchMobileScreen: Boolean) {
        // Runs three requests in order: a user-info call, a PI session call, and a token refresh.
        // The first two results are only logged, and a failure in either does not stop the next
        // step; only the refresh result decides the login.
        viewModelScope.launch(Dispatchers.IO) {
            val service =
                ServiceBuilder.getInstance(app).createService(LoginAPI::class.java)

            // The three URLs are passed as the first three arguments, in this order.
            val userInfoUrls: Triple<String, String, String> = Triple(
                Environment.loginCanadianSSOUrl,
                Environment.loginCanadianErrorUrl,
                Environment.loginCanadianOkUrl
            )

            // Five positional values passed in index order after the URLs. The username goes last,
            // and it is followed by the lowercased, MD5-hashed password.
            val userInfoParams: Array<String> = Array(5) {
                ""
            }
            userInfoParams[0] = "login"
            userInfoParams[1] = Environment.siteId
            userInfoParams[2] = "Y"
            userInfoParams[3] = "N"
            userInfoParams[4] = userName

            //Lowercase password and convert into md5, use it for canadian user type.
            val pawd = getMD5(password.toLowerCase())

            // Only logged; the flow goes on whether this succeeds or fails.
            when (val response =
                service.fetchCanadianUserInfo(
                    userInfoUrls.first,
                    userInfoUrls.second,
                    userInfoUrls.third,
                    userInfoParams[0],
                    userInfoParams[1],
                    userInfoParams[2],
                    userInfoParams[3],
                    userInfoParams[4],
                    pawd
                )) {

                is Result.Success -> {
                    d("Can", "Response Canadian Response= ${response.data}")

                }
                is Result.Failure -> {
                    e("Can", "Response Canadian Failure ${response.message}")
                }
            }

            // A null client id becomes empty. With client id "abc" and site id "s1", the first URL
            // ends in "abc/s1" and the error URL ends in "abc".
            val clientId = AuthenticationHelper.getClientId() ?: ""
            val piSessionUrls: Triple<String, String, String> = Triple(
                Environment.loginCanadianPISessionUrl + "$clientId/" + Environment.siteId,
                Environment.loginCanadianSuccessUrl,
                Environment.loginCanadianPIErrorUrl + clientId
            )
            val piLoginUrl =
                Environment.loginCanadianPILoginUrl + clientId
            // An absent SSO cookie is sent as an empty string.
            val cookie = Environment.ssoCookie ?: ""

            // As with the user-info call, the outcome is only logged.
            when (val responsePISession =
                service.fetchCanadianUserPISession(
                    piSessionUrls.first,
                    piSessionUrls.second,
                    piSessionUrls.third,
                    piLoginUrl,
                    cookie
                )) {

                is Result.Success -> {
                    d("Can", "Response Canadian responsePISession= ${responsePISession.data}")
                }
                is Result.Failure -> {
                    e("Can", "Response Canadian responsePISession ${responsePISession.message}")
                }
            }
            // Same client id and mobile flag as signIn, but the refresh entry holds the success
            // URL instead of grant credentials.
            val refreshParams: HashMap<String, String> = HashMap(3)
            refreshParams["client_id"] = AuthenticationHelper.getClientId() ?: ""
            refreshParams["refresh"] = Environment.loginCanadianSuccessUrl
            refreshParams["isMobile"] = "true"

            // Use the value inside the brackets of the PI session, when present.
            var piSession = Environment.piAuthSession
            // With a session of "x[abc]y", splitting on both brackets gives "x", "abc", "y", so
            // "abc" is used. With "[]", index 1 is empty and the full original value is kept.
            if (Environment.piAuthSession.contains("[") && Environment.piAuthSession.contains("]")) {
                val sessionValue = Environment.piAuthSession.split("[", "]")[1]
                if (sessionValue.isNotEmpty()) piSession = sessionValue
            }

            // The refresh request uses the device info of the application context.
            val responseCanadianRefresh = service.refreshToken(
                piSession,
                AuthenticationHelper.getDeviceInfo(app.applicationContext),
                refreshParams
            )
            // checkCanadianUser is false here, so a second 401 posts the authentication-failed
            // message and does not start the Canadian path again; isCanadaUser tags the success
            // intent.
            updateLoggedInResponse(
                responseCanadianRefresh,
                userName,
                password,
                switchMobileScreen,
                false,
                isCanadaUser = true
            )
        }


    }

    /**
     * Builds two name=value strings from the cookie info, such as cookie name "rt" with token "t1"
     * giving "rt=t1". It then hands them, the query and this view model to callWebTokenRequest on
     * an IO coroutine.
     */
    fun callWebTokenAPI(cookieInfo: CookieInfo, context: Context) {
        val service =
            ServiceBuilder.getInstance(app).createService(LoginAPI::class.java)

        // Three entries, so the initial capacity matches them.
        val query = HashMap<String, String>(3)
        val refreshToken = Environment.cookieName + "=" + cookieInfo.refreshToken
        val region = Environment.regionName + "=" + cookieInfo.routingRegion

        query["client_id"] = AuthenticationHelper.getClientId() ?: ""
        query["refresh"] = "true"
        query["isMobile"] = "true"

        // Device info is taken from the passed context, on the calling thread, before the
        // coroutine starts.
        val deviceInfo = AuthenticationHelper.getDeviceInfo(context)
        d("WebToken API for internal user", query.toString())

        viewModelScope.launch(Dispatchers.IO) {
            callWebTokenRequest(service, refreshToken, region, deviceInfo, query, this@LoginViewModel)
        }
    }

    /**
     * Second stage of the web-token flow. On success it turns the returned refresh token into a
     * "PiAuthSession=" header value and hands it to updateWebTokenRequest. On failure it reports a
     * sign-in failure like a password login, with no username.
     */
    internal fun updateWebTokenResponse(
        response: Result<LoginResponse>,
        service: LoginAPI,
        deviceInfo: String,
        parameter: HashMap<String, String>
    ) {

        when (response) {
            is Result.Success -> {
                d("WebToken API for external user", parameter.toString())
                // Either part of the body may be null. Concatenating a null token then produces
                // the text "PiAuthSession=null".
                val refreshToken = response.data?.data?.refresh_token
                val headerPiAuthSession = "PiAuthSession=" + refreshToken

                viewModelScope.launch(Dispatchers.IO) {
                    updateWebTokenRequest(service, headerPiAuthSession, deviceInfo, parameter, this@LoginViewModel)
                }
            }

            is Result.Failure -> {
                // Passing an empty username and false for the Canadian check means a 403 here
                // always posts MSG_LOGIN_FAILED, and a 401 never falls back to the Canadian
                // sign-in.
                updateEvents(signInFailedEvent(app.applicationContext))
                handleLoggedInError(response, "", "", false, false)
            }
        }
    }


    //NavigateInto dashboard function with Background thread.
    fun navigateIntoDashboard() {
        // The launch runs on the main dispatcher. Only the data load is moved to IO, and the auth
        // status listener is notified after it returns.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                loadDashboardData(this@LoginViewModel)
            }
            AuthenticationHelper.updateAuthStatusListener()
        }
    }

    /**
     * Forwards an analytics bundle to the helper's event listener.
     */
    fun updateEvents(bundle: Bundle) {
        AuthenticationHelper.updateEventListener(bundle)
    }

    /**
     * To update the logged-in response.
     *
     *  @param response  correlate to login response.
     *  @param userName  User account name or Primary Email address.
     *  @param password  User account password associate with username.
     *  @param switchMobileScreen  If switch the app into setup mobile screen after user log in.
     */
    internal fun updateLoggedInResponse(
        response: Result<LoginResponse>,
        userName: String,
        password: String,
        switchMobileScreen: Boolean,
        checkCanadianUser: Boolean,
        isCanadaUser: Boolean = false
    ) {
        // Shared by password, Canadian and web-token-adjacent logins. Success builds the account
        // cookie, gets the result intent from the helper, and either moves to the add-mobile
        // screen or reports login success. Failure logs, sends a failure event and delegates to
        // handleLoggedInError.
        when (response) {
            is Result.Success -> {
                val account = response.data?.data
                // All Set-Cookie values are joined inside brackets. For "a=1" and
                // "PiAuthSession=x" this gives "[a=1,PiAuthSession=x]", which is stored with a
                // trailing "|". With no header, or with no PiAuthSession entry, the cookie becomes
                // "PiAuthSession=" plus the refresh token.
                val values = response.header?.values("Set-Cookie")
                val setCookies = values?.joinToString(",", "[", "]") ?: ""
                account?.let {
                    it.cookie =
                        if (!setCookies.contains("PiAuthSession")) "PiAuthSession=" + account.refresh_token
                        else "$setCookies|"
                }
                // screenState must already hold a value when a success arrives, because it is read
                // with !! and passed to the helper. The returned intent may be null.
                val intent = AuthenticationHelper.updateSuccessAccount(
                    userName,
                    account,
                    false,
                    screenState.value!!
                )
                // The Canadian extra is added only when the helper returned an intent.
                if (isCanadaUser) intent?.putExtra("auth_is_canadian_user", true)

                // With switchMobileScreen, neither the success message nor the result intent is
                // posted here; the add-mobile screen appears instead.
                if (switchMobileScreen) {
                    screenState.postValue(Constants.SCREEN_ADD_MOBILE_NUMBER)
                } else {
                    messageCode.postValue(Constants.MSG_LOGIN_SUCCESS)
                    resultIntent.postValue(intent)
                }
                // signIn posts userType from this background thread, so it may not be set yet here.
                AuthenticationHelper.setIsInternalUser(userType.value == true)
                // The success event is sent after the internal-user flag is set, in both branches
                // above.
                updateEvents(signInSuccessEvent(app.applicationContext))
            }
            is Result.Failure -> {
                // Logs the raw body before the failure event and the error mapping.
                e("Response", response.data.toString())
                updateEvents(signInFailedEvent(app.applicationContext))
                handleLoggedInError(
                    response,
                    userName,
                    password,
                    switchMobileScreen,
                    checkCanadianUser
                )
            }
        }
    }

    /** Error response handle.
     *
     *  @param response  correlate to login response.
     *  @param userName  User account name or Primary Email address.
     *  @param password  User account password associate with username.
     *  @param switchMobileScreen  If switch the app into setup mobile screen after user log in.
     */
    private fun handleLoggedInError(
        response: Result.Failure,
        userName: String,
        password: String,
        switchMobileScreen: Boolean,
        checkCanadianUser: Boolean
    ) {
        // Stays true unless the 403 branch starts the EULA flow, because that flow reports through
        // the policy screen instead of a failure intent.
        var showResponse = true

        when (response.code) {
            // The 401 body is checked for the locked-account marker first, then the
            // generated-password marker. Only when neither is present does the Canadian fallback
            // or the generic authentication failure apply. When the fallback starts, showResponse
            // stays true, so a failure intent is still posted while the Canadian sign-in runs.
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                if (response.data?.contains("piui.accountIsLocked") == true)
                    messageCode.postValue(Constants.MSG_LOGIN_ACCOUNT_LOCKED)
                else if (response.data?.contains("piui.generatedPasswordUserAuthFailure") == true)
                    messageCode.postValue(141)

                else {
                    if (checkCanadianUser) {
                        signInCanadianUser(userName, password, switchMobileScreen)
                    } else messageCode.postValue(Constants.MSG_LOGIN_AUTHENTICATION_FAILED)
                }
            }
            HttpURLConnection.HTTP_FORBIDDEN -> {

                // The 403 body's message is treated as the token for fetching policies; any
                // exception while parsing or reading it yields null.
                val tokenExpire = try {
                    val loginError = Gson().fromJson(response.data, LoginError::class.java)
                    loginError.message
                } catch (ex: Exception) {
                    e(message = "EulaPolicy token exception ${ex.message}")
                    null
                }

                // The EULA flow needs both a username and a non-empty token. For example, a
                // web-token failure passes an empty username and so always gets MSG_LOGIN_FAILED.
                if (userName.isNotEmpty()) {
                    if (!tokenExpire.isNullOrEmpty()) {
                        messageCode.postValue(Constants.MSG_LOGIN_TNC_PRIVACY_POLICY_AVAILABLE)
                        // The consent message is posted first, then the policies are requested
                        // with the username so the later acceptance can sign in as that user.
                        getEulaPolicies(userName, tokenExpire)
                        showResponse = false
                    } else messageCode.postValue(Constants.MSG_LOGIN_FAILED)
                } else messageCode.postValue(Constants.MSG_LOGIN_FAILED)
            }
            // 404 posts not-found. Codes matched by no branch, such as 400, reach the last branch
            // and post the offline message.
            HttpURLConnection.HTTP_NOT_FOUND ->
                messageCode.postValue(Constants.MSG_LOGIN_NOT_FOUND)

            // Get customized common error based on network response failure.
            in 500..599, 1002 -> {
                // Codes 500 through 599, and 1002, share the server-error message.
                messageCode.postValue(Constants.MSG_SEVER_ERRORS)
            }
            // Handle network connection response
            else -> messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)

        }
        // The failure intent carries the status code, body, header message and username, so the
        // host can inspect the raw response.
        if (showResponse) {
            val intent =
                Intent("com.dratetia.auth.login.authentication.status").apply {
                    putExtra(
                        "auth_account_status_type",
                        AuthenticationType.LOGIN_FAILURE.name
                    )
                    putExtra("login_status_code", response.code)
                    putExtra("login_body_message", response.data)
                    putExtra("login_header_message", response.message)
                    putExtra("auth_login_username", userName)
                }
            resultIntent.postValue(intent)
        }
    }

    /** EulaPolicies API.
     *
     * @param userName  User account name or Primary Email address.
     * @param token     Token taken from the login error response.
     */
    private fun getEulaPolicies(userName: String, token: String) {
        // Starts the policy fetch on IO and passes this view model to fetchEulaPolicies together
        // with the token from the 403 body.
        val service =
            ServiceBuilder.getInstance(app).createService(LoginAPI::class.java)

        viewModelScope.launch(Dispatchers.IO) {
            fetchEulaPolicies(service, token, this@LoginViewModel, userName)
        }
    }

    /**
     * EulaPolicies API response.
     *
     * @param responsePolicies  EulaPolicies api response.
     * @param userName          User account name or Primary Email address.
     */
    internal fun handleGetEulaPoliciesResponse(
        userName: String,
        responsePolicies: Result<EscrowResponse>
    ) {
        // Success saves the escrow data and opens the EULA screen. Failure posts the not-found
        // message and a POLICY_NOT_AVAILABLE intent built like the login-failure intent.
        when (responsePolicies) {
            is Result.Success -> {
                Gson().also {
                    d(message = "GetEulaPolicesResponse Success= ${it.toJson(responsePolicies.data)}")
                }
                // The username is written into the escrow data so handleAcceptEulaPolicyResponse
                // can pass it to the helper. When the response has no data, escrowData becomes
                // null.
                escrowData = responsePolicies.data?.data?.apply { this.userName = userName }
                screenState.postValue(Constants.SCREEN_EULA_POLICY)
            }

            is Result.Failure -> {
                Gson().also {
                    e(message = "GetEulaPolicesResponse Failure= ${it.toJson(responsePolicies.data)}")
                }

                messageCode.postValue(Constants.MSG_LOGIN_NOT_FOUND)

                val intent = Intent("com.dratetia.auth.login.authentication.status").apply {
                    putExtra(
                        "auth_account_status_type",
                        AuthenticationType.POLICY_NOT_AVAILABLE.name
                    )
                    putExtra("login_status_code", responsePolicies.code)
                    putExtra("login_body_message", responsePolicies.data)
                    putExtra("login_header_message", responsePolicies.message)
                    putExtra("auth_login_username", userName)
                }
                resultIntent.postValue(intent)
            }
        }
    }

    /**
     * Decline the eula policy.
     * This function used to return the status to presentation layer.
     */
    fun declinedEulaPolicy() {
        // Returns to the login screen and reports a decline with a fixed status code and message.
        // escrowData is left as it was.
        screenState.postValue(Constants.SCREEN_LOGIN)
        val intent = Intent("com.dratetia.auth.login.authentication.status").apply {
            putExtra(
                "auth_account_status_type",
                AuthenticationType.POLICY_DECLINED.name
            )
            putExtra(
                "auth_api_status_code",
                1001
            )
            putExtra(
                "auth_api_error_message",
                "Eula policy declined"
            )
        }
        resultIntent.postValue(intent)
    }

    /**
     * This function used to navigate the sign-in help screen.
     */
    fun signInHelp() {
        // Posts the tap callback, switches screens, clears any message and logs the analytics
        // event, in that order.
        Intent("com.dratetia.auth.login.authentication.status").also {
            it.putExtra("Callback", "SignInHelp")
            callBackIntent.postValue(it)
        }
        screenState.postValue(Constants.SCREEN_SIGN_IN_HELP)
        setMessageCode(Constants.MSG_NONE)
        updateEvents(tapOnSignHelpLink(app.applicationContext))
    }

    /** This function used to navigate the create account screen.
     *
     * @param isChooseCreateAccount default parameter value is false. If it is user
     * can be click the choose screen create account button otherwise not.
     */
    fun navigateCreateAccount(isChooseCreateAccount: Boolean = false) {
        // The message is cleared before choosing between the type chooser and the single
        // create-account screen.
        setMessageCode(Constants.MSG_NONE)
        if (isChooseCreateAccount)
            chooseCreateAccount()
        else clickCreateAccount()
        updateEvents(tapOnCreateAccountLinkEvent(app.applicationContext))
    }

    /**
     * Call SignIn functionality after successful signUp.
     */
    fun callSignInFunction() {
        // Reuses the createAccount field, which is assigned only when account creation failed with
        // the missing email template. Calling this before that branch ran throws because the field
        // is lateinit.
        signIn(
            createAccount.userName, createAccount.password,
            AuthenticationHelper.isAddMobileNumber()
        )
    }

    /**
     * Create Account button click function for entry test screen.
     * This function used to navigate for create-Account entry test screen.
     */
    fun clickCreateAccount() {
        screenState.postValue(Constants.SCREEN_CREATE_ACCOUNT)
    }

    /**
     * Callback (AuthenticationHelper.AUTH_STATUS_LISTENER) trigger for
     * Create Account button click.
     */
    fun callSignUpClickCallback() {
        // Forwards the sign-up tap to the helper's callback.
        AuthenticationHelper.sigUpButtonCallback()
    }

    /**
     * User can choose the screen for creating account in this screen.
     */
    fun chooseCreateAccount() {
        screenState.postValue(Constants.SCREEN_CHOOSE_CREATE_ACCOUNT_TYPE)
    }

    /**
     * Create Adult account button clicked, condition check set for
     * [isAdultAccount] and [isChildAccount] variables.
     */
    fun createAdultAccount() {
        // Sets the adult flag and clears the child flag before showing the adult form, which lets
        // actionBarCloseEvents step back to the chooser.
        isAdultAccount = true
        isChildAccount = false
        screenState.postValue(Constants.SCREEN_CREATE_ADULT_ACCOUNT)
    }

    /**
     * Create Child account button clicked, condition check set for
     * [isAdultAccount] and [isChildAccount] variables.
     */
    fun createChildAccount() {
        // The mirror of createAdultAccount, for the child form.
        isChildAccount = true
        isAdultAccount = false
        screenState.postValue(Constants.SCREEN_CREATE_CHILD_ACCOUNT)
    }

    /** This function used to set the ui state.
     *
     * @param screenState used to screen state.
     */
    fun setScreenState(screenState: Int) {
        // Posts rather than sets the value, so it can be called from any thread, and the new state
        // becomes visible only once the main thread applies it.
        this.screenState.postValue(screenState)
    }

    /** This function used to set the message state.
     *
     * @param messageCode used of message state.
     */
    fun setMessageCode(messageCode: Int) {
        // Same posting rule as setScreenState, applied to message codes.
        this.messageCode.postValue(messageCode)
    }

    /** This function used to navigate the last screen. Behavior of screen close button or
     * event as like click for back arrow button in actionbar. Default value for
     * [launchCreateAccount] is false. Conditionally for SignInHelp and CreateAccount
     * it will be work.
     *
     * @param launchCreateAccount used to navigate the create account screen otherwise not.
     */
    fun actionBarCloseEvents(launchCreateAccount: Boolean = false) {
        // Reads the current screen and message once and decides a back action. Some branches only
        // close an overlay and return. Others move to a specific screen and return. The rest fall
        // through to clearing the message and, unless launchCreateAccount is true, going to the
        // login screen.
        val screenState = screenState.value
        when {
            (screenState == Constants.SCREEN_CREATE_ACCOUNT
                    || screenState == Constants.SCREEN_CREATE_ADULT_ACCOUNT
                    || screenState == Constants.SCREEN_CREATE_CHILD_ACCOUNT) -> {

                // An open terms overlay is closed first, leaving the screen unchanged.
                if (messageCode.value == Constants.MSG_TERMS_AND_POLICY_LOADED) {
                    messageCode.postValue(Constants.MSG_TERMS_AND_POLICY_CLOSE)
                    return
                } else if (isAdultAccount || isChildAccount) {
                    // When an account type was chosen, back goes to the type chooser and not to
                    // login.
                    setScreenState(Constants.SCREEN_CHOOSE_CREATE_ACCOUNT_TYPE)
                    messageCode.postValue(Constants.MSG_NONE)
                    return
                }
            }

            // After a reset email was sent, back stays on sign-in help but clears the success
            // message. Any other message, or none, goes to login.
            screenState == Constants.SCREEN_SIGN_IN_HELP -> {
                messageCode.value?.let { code ->
                    if (code == Constants.MSG_SENT_PASSWORD_RESET_EMAIL_SUCCESS) {
                        setScreenState(Constants.SCREEN_SIGN_IN_HELP)
                        messageCode.postValue(Constants.MSG_NONE)
                    } else setScreenState(Constants.SCREEN_LOGIN)

                } ?: setScreenState(Constants.SCREEN_LOGIN)
                return
            }

            // Closing the add-mobile screen skips that step and loads the dashboard.
            screenState == Constants.SCREEN_ADD_MOBILE_NUMBER -> {
                navigateIntoDashboard()
                return
            }

            // A logged-in user is in the add-mobile flow: a verified code goes to the dashboard,
            // anything else goes back to add-mobile. Otherwise this is the password-reset flow and
            // goes back to sign-in help. The message is cleared in every case.
            screenState == Constants.SCREEN_NUMBER_VERIFICATION_CODE -> {
                if (AuthenticationHelper.isLoggedIn())
                    messageCode.value?.let { code ->
                        if (code == Constants.MSG_ADD_MOBILE_NUMBER_CODE_SUCCESS) {
                            navigateIntoDashboard()
                        } else setScreenState(Constants.SCREEN_ADD_MOBILE_NUMBER)
                    } ?: setScreenState(Constants.SCREEN_ADD_MOBILE_NUMBER)
                else setScreenState(Constants.SCREEN_SIGN_IN_HELP)
                messageCode.postValue(Constants.MSG_NONE)
                return
            }

            // On the login screen, only an open terms overlay or internal-user web view is closed;
            // otherwise control reaches the common tail below.
            screenState == Constants.SCREEN_LOGIN -> {
                if (messageCode.value == Constants.MSG_TERMS_AND_POLICY_LOADED) {
                    messageCode.postValue(Constants.MSG_TERMS_AND_POLICY_CLOSE)
                    return
                } else if (messageCode.value == Constants.MSG_INTERNAL_USER_WEBVIEW_LOADED) {
                    messageCode.postValue(Constants.MSG_INTERNAL_USER_WEBVIEW_CLOSED)
                    return
                }
            }
        }

        // Reached by create-account screens with no overlay and no type chosen, by the login
        // screen with no overlay, and by every other screen.
        messageCode.postValue(Constants.MSG_NONE)

        // With launchCreateAccount true the screen stays as it is, so only the message is cleared.
        if (!launchCreateAccount)
            setScreenState(Constants.SCREEN_LOGIN)

    }

    /** Account create, mean user registration for PI learning account.
     *
     * @param createAccount contains the create account model data.
     */
    fun createAccount(createAccount: CreateAccount) {
        // The analytics event is sent before the connectivity check, so offline attempts are
        // counted too.
        updateEvents(createAccountEvent(app.applicationContext))
        // Check has network connection, depending status value passed and convey the message
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        // An escrow token is fetched with the prefixed client id, then used to create the account.
        viewModelScope.launch(Dispatchers.IO) {
            val service = ServiceBuilder.getInstance(app)
                .createService(CreateAccountAPI::class.java)
            val clientId = getAPIClientId()

            // The when has only an else branch, so it always runs. getEscrowToken has already
            // posted the error message on failure and returns null, which skips the create call.
            when (val escrowTokenResponse = service.fetchEscrowToken(clientId)) {
                else -> {
                    val token = escrowTokenResponse.getEscrowToken()

                    token?.let {
                        val response = service.createAccount(it, createAccount)
                        updateAccountCreated(response, createAccount)
                    }
                }
            }
        }
    }

    /**
     * update account created.
     *
     * @param createAccount model.
     */
    private fun updateAccountCreated(response: Result<CreateAccountResponse>, createAccount: CreateAccount) {
        // Success signs in straight away with the new credentials. Failure is mapped to a
        // duplicate-username, missing-email-template or generic failure message.
        when (response) {
            // Login if account created
            is Result.Success -> {
                messageCode.postValue(Constants.MSG_ACCOUNT_CREATED)
                val addMobileNumber = AuthenticationHelper.isAddMobileNumber()
                // signIn checks connectivity again; the add-mobile flag from the helper decides
                // whether the add-mobile screen follows the login.
                signIn(createAccount.userName, createAccount.password, addMobileNumber)
            }
            is Result.Failure -> {
                // 409 means the username is taken.
                if (response.code == HttpURLConnection.HTTP_CONFLICT)
                    messageCode.postValue(Constants.MSG_USERNAME_DUPLICATE)
                else {
                    e("AuthSDK", response.toString())
                    // Only a non-empty 500 body is parsed, as an email-template error. The account
                    // is kept for callSignInFunction only when the error code is
                    // "pi.failedEmailSend" and the message equals the email_template_not_found
                    // string resolved for the current configuration.
                    if (response.data?.isNotEmpty() == true && response.code == 500) {
                        val jsObj = Gson().fromJson(
                            response.data,
                            EmailTemplateNotFound::class.java
                        )
                        if (jsObj?.fault?.detail?.errorcode == "pi.failedEmailSend"
                            && jsObj?.message == app.applicationContext.getString(R.string.email_template_not_found)
                        ) {
                            this.createAccount = createAccount
                            messageCode.postValue(Constants.MSG_EMAIL_TEMPLATE_NOT_AVAILABLE)
                        } else {
                            messageCode.postValue(Constants.MSG_ACCOUNT_CREATED_FAILURE)
                        }
                    } else {
                        messageCode.postValue(Constants.MSG_ACCOUNT_CREATED_FAILURE)
                    }
                }
            }
        }
    }

    /**
     * Turns an escrow-token result into the token or null. Success returns the nested
     * createAccountEscrow, which may itself be null. Failure posts offline when the body mentions
     * "Connection Error", otherwise a service error, and logs the message.
     */
    private fun Result<CreateEscrowResponse>.getEscrowToken() = when (this) {
        is Result.Success -> {
            this.data?.data?.createAccountEscrow
        }
        is Result.Failure -> {
            if (this.data?.contains("Connection Error") == true)
                messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            else messageCode.postValue(Constants.MSG_SERVICE_ERROR)
            e("AuthSDK", message)
            null
        }
    }

    /**
     * Email availability for create account.
     *
     * @param email
     */
    fun checkEmailAvailability(email: String) {
        // Format is checked before connectivity, so an invalid address never reaches the network.
        if (!isValidEmail(email)) {
            messageCode.postValue(Constants.MSG_EMAIL_INVALID)
            return
        }

        // Check has network connection, depending status value passed and convey the message
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val service = ServiceBuilder.getInstance(app)
                .createService(CreateAccountAPI::class.java)
            val clientId = getAPIClientId()

            // Same token-then-call sequence as createAccount; a failed token fetch ends the check
            // after its error message.
            when (val escrowTokenResponse = service.fetchEscrowToken(clientId)) {
                else -> {
                    val token = escrowTokenResponse.getEscrowToken()

                    token?.let {
                        val response = service.checkEmailAvailability(it, email)
                        updateEmailAvailabilityResponse(response)
                    }
                }

            }
        }
    }

    /**
     * update Email availability for create account.
     *
     * @param response
     */
    private fun updateEmailAvailabilityResponse(response: Result<EmailUserNameAvailableResponse>) {
        // exists set to true posts duplicate, and any other value posts available. A success with
        // no body posts nothing. A failure posts MSG_EMAIL_NOT_FOUND.
        when (response) {
            is Result.Success -> {

                // set the email available or not condition.
                response.data?.let {
                    when (it.data.exists) {

                        true -> messageCode.postValue(Constants.MSG_EMAIL_DUPLICATE)
                        else -> messageCode.postValue(Constants.MSG_EMAIL_AVAILABLE)
                    }
                }
            }
            is Result.Failure -> {
                messageCode.postValue(Constants.MSG_EMAIL_NOT_FOUND)
            }
        }
    }

    /**
     * Check username availability, While user can be entering the user name it will be called.
     *
     * @param userName is check should be exist or not.
     */
    fun checkUserNameAvailability(userName: String) {
        // Check has network connection, depending status value passed and convey the message
        if (!app.isOnline()) {
            // Runs on each check with no debounce here, so every call costs a token fetch plus a
            // lookup.
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val service = ServiceBuilder.getInstance(app)
                .createService(CreateAccountAPI::class.java)
            val clientId = getAPIClientId()

            when (val escrowTokenResponse = service.fetchEscrowToken(clientId)) {
                else -> {
                    val token = escrowTokenResponse.getEscrowToken()

                    token?.let {
                        // Built the same way as getAPIClientId: client id "abc" gives
                        // "client_id:abc", and a null id becomes "client_id:null" through string
                        // concatenation.
                        val params = "client_id:" + AuthenticationHelper.getClientId()
                        val response = service.checkUserNameAvailability(it, userName, params)
                        updateUsernameAvailabilityResponse(response)
                    }
                }

            }
        }
    }

    /**
     * Email validation check.
     *
     * @param email
     */
    private fun isValidEmail(email: String): Boolean {
        // Empty input fails at once; otherwise the whole string must match the platform email
        // pattern.
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * User name available status check and updated condition post in values.
     *
     * @param response
     */
    private fun updateUsernameAvailabilityResponse(response: Result<EmailUserNameAvailableResponse>) {
        // Same mapping as email availability, except that a failure is only logged and leaves the
        // current message unchanged.
        when (response) {
            is Result.Success -> {

                // set the username available or not condition.
                response.data?.let {
                    when (it.data.exists) {

                        true -> messageCode.postValue(Constants.MSG_USERNAME_DUPLICATE)
                        else -> messageCode.postValue(Constants.MSG_USERNAME_AVAILABLE)
                    }
                }
            }
            is Result.Failure -> {
                e("UserNameAvailabilityResponse", "Error : ${response.data}")
            }
        }
    }

    /**
     * fetch institution list.
     *
     * @param query institute name string.
     */
    fun fetchInstitutionList(query: String) {
        // Check has network connection, depending status value passed and convey the message
        if (!app.applicationContext.isOnline()) {
            // Same connectivity rule as the other calls, checked on the application context.
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        // Uses the same escrow-token step as account creation, then searches institutions by the
        // query text.
        viewModelScope.launch(Dispatchers.IO) {
            val service = ServiceBuilder.getInstance(app)
                .createService(CreateAccountAPI::class.java)
            val clientId = getAPIClientId()

            when (val escrowTokenResponse = service.fetchEscrowToken(clientId)) {
                else -> {
                    val token = escrowTokenResponse.getEscrowToken()
                    token?.let {
                        val response = service.getInstiutionList(it, query)
                        handleInstituteResponse(response)
                    }
                }

            }
        }
    }

    /**
     * Institution list handle response.
     *
     * @param responseInstitute institute list response.
     */
    private fun handleInstituteResponse(responseInstitute: Result<InstitutionResponse>) {
        // A success must carry an organizations list, because it is read with !!; that list
        // replaces institutionList before the found message is posted.
        when (responseInstitute) {
            is Result.Success -> {
                d(message = "InstituteResponse Success= ${responseInstitute.data}")
                institutionList = responseInstitute.data?.data?.organizations!!
                setMessageCode(Constants.MSG_INSTITUTION_FOUND)
            }
            is Result.Failure -> {
                d(message = "InstituteResponse Failure= ${responseInstitute.data}")
                setMessageCode(Constants.MSG_INSTITUTION_NOT_FOUND)
            }
        }
    }

    /** Sign in sign-in help email validation.
     *
     * @param email .
     */
    fun sendEmailForPasswordReset(email: String) {
        // Validation and connectivity are checked in that order. No escrow token is needed; the
        // request sends the email, the client id (empty if absent) and the app language.
        if (!isValidEmail(email)) {
            messageCode.postValue(Constants.MSG_EMAIL_INVALID)
            return
        }

        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val service = ServiceBuilder.getInstance(app)
                .createService(SignInHelpAPI::class.java)

            val clientId = AuthenticationHelper.getClientId() ?: ""
            val acceptLanguage = getAppLanguage()
            val response = service.sendEmailForPasswordReset(email, clientId, acceptLanguage)
            updateEmailResetPassword(response)

        }
    }

    /**
     * Update the sign-in help email validation response.
     *
     * @param response.
     */
    private fun updateEmailResetPassword(response: Result<PasswordResetResponse>) {
        // The success code is what actionBarCloseEvents checks to keep the user on sign-in help. A
        // failure with 404 posts not-found, and every other failure posts invalid email.
        when (response) {
            is Result.Success -> {
                messageCode.postValue(Constants.MSG_SENT_PASSWORD_RESET_EMAIL_SUCCESS)
                d("SignInHelpFragment", "SendEmailForPasswordReset API Response: $response")
            }
            is Result.Failure -> {
                when (response.code) {
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        messageCode.postValue(Constants.MSG_EMAIL_NOT_FOUND)
                    }
                    else -> {
                        messageCode.postValue(Constants.MSG_EMAIL_INVALID)
                    }
                }
                e("SignInHelpFragment", "SendEmailForPasswordReset API Response: $response")
            }
        }
    }

    /** This function used to reset password.
     *
     *  @param countryCode Country code.
     *  @param mobileNumber Phone number.
     *  @param isResendClick used to identify is a resending confirmation code.
     */
    fun sendResetPasswordOTP(countryCode: String, mobileNumber: String, isResendClick: Boolean = false) {
        // For "+001" on a first send, the number only gets a leading "+": "5551234" becomes
        // "+5551234". Another code, such as "+44", is prefixed to getPhoneNumberDigit's result. On
        // any resend the number is used unchanged.
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        // The country code is saved even if the request later fails.
        this.countryCode = countryCode
        val formattedNo =
            if (countryCode == "+001" || isResendClick) getFormattedNo(isResendClick, mobileNumber) else countryCode + getPhoneNumberDigit(mobileNumber)
        // This formatted number is what verifyResetOTP sends later.
        this.phoneNumber = formattedNo

        viewModelScope.launch(Dispatchers.IO) {
            val service = ServiceBuilder.getInstance(app)
                .createService(SignInHelpAPI::class.java)

            val acceptLanguage = getAppLanguage()
            val response =
                service.sendMobileVerificationCode(
                    formattedNo,
                    acceptLanguage,
                    AuthenticationHelper.getClientId()!!
                )
            onSendResetPasswordOTPResponse(response, isResendClick)
        }
    }

    /** Get formatted phone number.
     *
     *  @param resend used to identify is a resending confirmation code.
     *  @param phoneNumber Contains the phone number, include country code.
     */
    private fun getFormattedNo(resend: Boolean, phoneNumber: String) = when (resend) {
        // false adds a leading "+"; true returns the number as given.
        false -> "+" + phoneNumber
        true -> phoneNumber
    }

    /**
     * Success switches resend and verify to the reset path and saves the owner id. A first send
     * opens the code screen, while a resend only posts its own message. On failure, 400 posts
     * mobile-not-found and anything else posts cannot-send.
     */
    private fun onSendResetPasswordOTPResponse(response: Result<SendVerificationCodeResponse>, resend: Boolean) {
        when (response) {
            is Result.Success -> {
                isCreateAccount = false
                ownerId = response.data?.data?.ownerId ?: ""
                if (resend)
                    messageCode.postValue(Constants.MSG_RESEND_VERIFICATION_CODE_SUCCESS)
                else {
                    messageCode.postValue(Constants.MSG_SEND_VERIFICATION_CODE_SUCCESS)
                    screenState.postValue(Constants.SCREEN_NUMBER_VERIFICATION_CODE)
                }
                d("SignInHelpFragment", "SendMobileVerificationCode API response:$response")
            }
            is Result.Failure -> {
                e("SignInHelpFragment", "SendMobileVerificationCode API response:$response")
                when (response.code) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> messageCode.postValue(Constants.MSG_MOBILE_NUMBER_NOT_FOUND)
                    else -> messageCode.postValue(Constants.MSG_OTP_CANNOT_SENT)
                }
            }
        }
    }

    /**
     * Resend the OTP.
     *
     * @param phoneCode.
     * @param phoneNumber.
     */
    fun resendOTP(phoneCode: String, phoneNumber: String, isResendClick: Boolean) {
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        // The create-account path reuses the stored countryCode and always marks the call as a
        // resend, ignoring phoneCode and isResendClick. The callee checks connectivity again.
        if (isCreateAccount) sendCreateAccountOTP(phoneNumber, this.countryCode, true)
        else sendResetPasswordOTP(phoneCode, phoneNumber, isResendClick)
    }

    /**
     * reset password verification code.
     *
     * @param verificationCode.
     */
    fun verifyMobileCode(verificationCode: String) {
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        // The flow is chosen by the flag set by the last successful OTP send.
        if (isCreateAccount) verifyCreateAccountOTP(verificationCode)
        else verifyResetOTP(verificationCode)
    }

    /**
     * reset password otp verification.
     *
     * @param code.
     */
    private fun verifyResetOTP(code: String) {
        // Sends the saved phone number and owner id with the code, so sendResetPasswordOTP must
        // have succeeded first.
        viewModelScope.launch(Dispatchers.IO) {
            val service = ServiceBuilder.getInstance(app)
                .createService(SignInHelpAPI::class.java)

            val response = service.verifyMobileCode(
                phoneNumber,
                code,
                AuthenticationHelper.getClientId() ?: "",
                ownerId
            )
            updateVerificationCode(response)
        }
    }

    /**
     * reset password otp response update.
     *
     * @param responseCode.
     */
    private fun updateVerificationCode(responseCode: Result<AccountList>) {
        // Verification success, the saved account data and the account-list screen are all tied to
        // accountInfos being present. A success without it posts nothing. Any failure posts the
        // invalid-code message.
        when (responseCode) {
            is Result.Success -> {
                responseCode.data?.data?.apply {
                    // The whole resetPwLinksData object is saved, not only its accountInfos.
                    resetPwLinksData?.accountInfos?.let { accountInfos ->
                        messageCode.postValue(Constants.MSG_VERIFICATION_SUCCESS)
                        this.resetPwLinksData?.let { resetPawService ->
                            resetPasswordInfo = resetPawService
                            screenState.postValue(Constants.SCREEN_ACCOUNT_LIST)
                        }
                    }
                }
                d(message = "VerifyMobileCode Response: $responseCode")
            }
            is Result.Failure -> {
                e(message = "Verification code response = ${responseCode.data}")
                messageCode.postValue(Constants.MSG_INVALID_VERIFICATION_CODE)
            }
        }
    }

    /**
     * Create new password.
     *
     * @param newPassword.
     * @param confirmPassword.
     */
    fun createNewPassword(newPassword: String, confirmPassword: String) {
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        // If either field is empty, nothing is posted and no request is made. Whether the two
        // match is not checked here and is left to the server.
        if (newPassword.isNotEmpty() && confirmPassword.isNotEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {

                // For a resetUrl of "base/reset-pw/abc123?lang=en", the text after "reset-pw/" is
                // "abc123?lang=en", and the part before "?" gives "abc123". A URL without
                // "reset-pw/" has no index 1 and throws.
                val resetLinkSeparate = accountInfo.resetUrl.split("reset-pw/")
                val finalResetLink = resetLinkSeparate[1].split("?")

                val service = ServiceBuilder.getInstance(app)
                    .createService(SignInHelpAPI::class.java)

                val response = service.createNewPassword(
                    finalResetLink[0], newPassword, confirmPassword, accountInfo.userName,
                    AuthenticationHelper.getClientId() ?: ""
                )
                updateCreatePasswordResponse(response)
            }
        }

    }

    /** Update password creation.
     *
     *  @param responseCode api response.
     */
    private fun updateCreatePasswordResponse(responseCode: Result<PasswordResetResponse>) {
        // Success and failure each post a single message; the failure body is logged.
        when (responseCode) {
            is Result.Success -> {
                d(message = "CreatePassword Response = $responseCode")
                messageCode.postValue(Constants.MSG_RESET_PASSWORD_SUCCESSFUL)
            }
            is Result.Failure -> {
                e(message = "CreatePassword Response = ${responseCode.data}")
                messageCode.postValue(Constants.MSG_RESET_PASSWORD_FAILED)
            }
        }
    }

    /**
     * Send the OTP for create account.
     *
     * @param phoneNumber.
     * @param countryCode.
     * @param isResendClick used to identify is a resending confirmation code.
     */
    fun sendCreateAccountOTP(phoneNumber: String, countryCode: String, isResendClick: Boolean = false) {
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        // The raw number and country code are saved first. For "+001" on a first send, both the
        // saved and the sent number gain a leading "+", so "5551234" becomes "+5551234". On a
        // resend the number is sent as given.
        this.phoneNumber = phoneNumber
        this.countryCode = countryCode
        var formattedPhoneNo = phoneNumber

        if (countryCode == "+001" && !isResendClick) {
            this.phoneNumber = "+" + phoneNumber
            formattedPhoneNo = "+$phoneNumber"
        }

        viewModelScope.launch(Dispatchers.IO) {
            // This call needs a signed-in user's token; without one it posts cannot-send and makes
            // no request.
            val accessToken = AuthenticationHelper.getAuthToken()

            if (accessToken.isNullOrEmpty())
                messageCode.postValue(Constants.MSG_OTP_CANNOT_SENT)
            else {
                val service =
                    ServiceBuilder.getInstance(app).createService(CreateAccountAPI::class.java)
                val tokenAuth = AuthenticationHelper.getAuthToken() ?: ""
                val clientId = "client_id:" + AuthenticationHelper.getClientId()
                val language = getAppLanguage()

                // The country code is sent separately, along with the app language and the fixed
                // purpose "createAccount".
                val response = service.sendOTPForCreateAccount(
                    tokenAuth, clientId, formattedPhoneNo,
                    countryCode, language, "createAccount"
                )

                onSendCreateAccountOTPResponse(response, isResendClick)
            }
        }
    }

    /** Create account otp API response.
     *
     *  @param isReSendBtnClicked used to identify reSend button of response handle.
     *  @param responseCode has contain the api response.
     */
    private fun onSendCreateAccountOTPResponse(
        responseCode: Result<SendCreateAccountOTPResponse>,
        isReSendBtnClicked: Boolean
    ) {
        // Mirrors the reset-password send handling, but sets isCreateAccount to true and uses the
        // add-mobile message codes.
        when (responseCode) {
            is Result.Success -> {
                isCreateAccount = true
                ownerId = responseCode.data?.data?.ownerId ?: ""
                if (isReSendBtnClicked) messageCode.postValue(Constants.MSG_ADD_MOBILE_NUMBER_OTP_RESEND)
                else {
                    messageCode.postValue(Constants.MSG_ADD_MOBILE_NUMBER_OTP_SENT)
                    screenState.postValue(Constants.SCREEN_NUMBER_VERIFICATION_CODE)
                }
                d(message = "SendCreateAccountOTPResponse = ${responseCode.data}")
            }
            is Result.Failure -> {
                e(message = "SendCreateAccountOTPResponse = ${responseCode.data}")
                when (responseCode.code) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> messageCode.postValue(Constants.MSG_MOBILE_NUMBER_NOT_FOUND)
                    else -> messageCode.postValue(Constants.MSG_OTP_CANNOT_SENT)
                }
            }
        }
    }

    /** verify the OTP for create account.
     *
     * @param verificationCode used verify the OTP response.
     */
    private fun verifyCreateAccountOTP(verificationCode: String) {
        // Only the token, the prefixed client id and the code are sent; unlike reset verification,
        // the stored phone number and owner id are not used.
        viewModelScope.launch(Dispatchers.IO) {
            val accessToken = AuthenticationHelper.getAuthToken()

            if (accessToken.isNullOrEmpty()) {
                messageCode.postValue(Constants.MSG_OTP_CANNOT_SENT)
            } else {
                val service = ServiceBuilder.getInstance(app)
                    .createService(CreateAccountAPI::class.java)
                val clientId = "client_id:" + AuthenticationHelper.getClientId()

                val response =
                    service.verifyOTPForCreateAccount(
                        token = accessToken,
                        clientId = clientId,
                        verificationCode = verificationCode
                    )

                onVerifyCreateAccountOTPResponse(response)
            }
        }
    }

    /**
     * Handle the response of OTP.
     * Check the verification code response convey the status.

     * @param responseCode used to response the model object.
     */
    private fun onVerifyCreateAccountOTPResponse(responseCode: Result<AccountList>) {
        // The success code is what actionBarCloseEvents checks to move on to the dashboard.
        when (responseCode) {
            is Result.Success -> {
                d(message = "VerifyCreateAccountOTP ResponseSuccess= ${responseCode.data}")
                messageCode.postValue(Constants.MSG_ADD_MOBILE_NUMBER_CODE_SUCCESS)
            }

            is Result.Failure -> {
                e(message = "VerifyCreateAccountOTP ResponseFailure = ${responseCode.data}")
                messageCode.postValue(Constants.MSG_INVALID_VERIFICATION_CODE)
            }
        }
    }

    /**
     * get client id for API access, appended with client id.
     * @return string is Parameter for the API request.
     */
    private fun getAPIClientId() = "client_id:${AuthenticationHelper.getClientId()}"

    /**
     * Get all policy info using escrowData.
     * @return list of PolicyId.
     */
    fun getPolicyInfo(): List<PolicyId> {
        // Parses the JSON held in escrowData's value as PolicyInfo, so it must be called after a
        // successful policy fetch.
        val gson = Gson()
        val resultPolicies = gson.fromJson(escrowData?.value, PolicyInfo::class.java)
        return resultPolicies.policyId
    }

    /** Accepting eula policy, call API -acceptEulaPolicies.
     */
    fun acceptEulaPolicies() {

        // Sends the escrow ticket (empty if there is none) with the client id and device info; the
        // response goes to handleAcceptEulaPolicyResponse.
        if (!app.isOnline()) {
            messageCode.postValue(Constants.MSG_USER_ON_OFFLINE)
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            e(message = "AcceptEulaPolicy escrowData ticket = ${escrowData?.ticket}")
            val service =
                ServiceBuilder.getInstance(app).createService(LoginAPI::class.java)
            val response =
                service.acceptConsent(
                    escrowData?.ticket ?: "",
                    AuthenticationHelper.getClientId() ?: "",
                    AuthenticationHelper.getDeviceInfo(app)
                )
            handleAcceptEulaPolicyResponse(response)
        }
    }

    /** Handle response once eula policies are accepted.
     *
     *  @param responseAccept - API response.
     */
    private fun handleAcceptEulaPolicyResponse(responseAccept: Result<LoginResponse>) {
        when (responseAccept) {
            is Result.Success -> {
                // Clears the consent message before finishing the login.
                messageCode.postValue(Constants.MSG_NONE)

                val account = responseAccept.data?.data
                account?.let {
                    // Unlike password login, cookies are joined with "|" and there is no
                    // refresh-token fallback: "a=1" and "b=2" give "[a=1|b=2]", and no header
                    // gives an empty cookie.
                    val setCookies =
                        responseAccept.header?.values("Set-Cookie")?.joinToString(
                            "|",
                            "[", "]"
                        ) ?: ""
                    it.cookie = setCookies
                }
                // Remove the consent-required flags once the policies are accepted.
                AuthenticationHelper.removeConcernRequired(
                    HttpURLConnection.HTTP_FORBIDDEN,
                    HttpURLConnection.HTTP_UNAUTHORIZED
                )
                // Uses the username saved with the escrow data, or an empty one. As with password
                // login, screenState must hold a value.
                val intent = AuthenticationHelper.updateSuccessAccount(
                    escrowData?.userName ?: "",
                    account,
                    false,
                    screenState.value!!
                )
                // The status type is overwritten with POLICY_ACCEPTED. The intent is then always
                // posted: this path never switches to the add-mobile screen.
                intent?.putExtra(
                    "auth_account_status_type",
                    AuthenticationType.POLICY_ACCEPTED.name
                )
                resultIntent.postValue(intent)

                updateEvents(signInSuccessEvent(app.applicationContext))
            }

            is Result.Failure -> {
                // The failure body is logged as JSON and only a message code is posted; no failure
                // intent is sent.
                e(message = "AcceptEulaPolicyResponseFailure = ${Gson().toJson(responseAccept.data)}")
                messageCode.postValue(Constants.MSG_ACCEPT_POLICY_FAILED)
            }
        }
    }

    /** Get cookie value needed for web Token API.
     *
     *  @param url baseUrl get cookie needed for
     *  @param arrayOf Array of keys
     */
    fun getCookieValue(url: String, arrayOf: Array<String>): CookieInfo {
        // Looks up the cookies named by the first two keys and passes them to CookieInfo in that
        // order. The array needs at least two entries and both cookies must exist, because each
        // lookup is read with !!.
        return CookieInfo(getCookie(url, arrayOf[0])!!, getCookie(url, arrayOf[1])!!)
    }

    /**
     * to notify the user type is s it internal or external
     * @param userTypes boolean value is if its true then the user is internal other wise public user
     */
    fun internalUserType(userTypes: Boolean) {
        // Posted rather than set; a later signIn posts false over it.
        userType.postValue(userTypes)
    }
}
