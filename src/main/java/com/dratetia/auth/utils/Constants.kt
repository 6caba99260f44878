/*
 * Gathers the auth code's shared constants in one object: integer message codes, integer screen
 * ids, error-code strings, dialog tags, request parameter names, preference and role strings, and
 * default country values. Every member is const, so each use is inlined as a compile-time value
 * rather than read from the object at run time.
 */
package com.dratetia.auth.utils

object Constants {
    const val CONNECTION_ERROR: String = "Connection Error"
    /**
     * Negative, unlike every other MSG_ value, so it cannot collide with any of them.
     */
    const val MSG_NONE: Int = -1
    /**
     * The MSG_ codes cover 100 to 141 with each value used once, plus 400 and 500 further down;
     * nothing here enforces distinctness, so a new code must pick an unused value.
     */
    const val MSG_EMAIL_AVAILABLE: Int = 100
    const val MSG_EMAIL_INVALID: Int = 101
    const val MSG_EMAIL_NOT_FOUND: Int = 102
    const val MSG_MOBILE_NUMBER_NOT_FOUND: Int = 103
    const val MSG_LOGIN_AUTHENTICATION_FAILED: Int = 104
    const val MSG_LOGIN_SUCCESS: Int = 105
    const val MSG_ACCOUNT_CREATED: Int = 106
    const val MSG_PHONE_NUMBER_INVALID: Int = 107
    const val MSG_INVALID_VERIFICATION_CODE: Int = 108
    const val MSG_USER_ON_OFFLINE: Int = 109
    const val MSG_SENT_PASSWORD_RESET_EMAIL_SUCCESS: Int = 110
    const val MSG_ACCOUNT_CREATED_FAILURE: Int = 111
    const val MSG_EMAIL_DUPLICATE: Int = 112
    const val MSG_SERVICE_ERROR: Int = 113
    const val MSG_USERNAME_DUPLICATE: Int = 114
    const val MSG_USERNAME_AVAILABLE: Int = 115
    const val MSG_TERMS_AND_POLICY_LOADED: Int = 116
    const val MSG_TERMS_AND_POLICY_CLOSE: Int = 117
    const val MSG_RESET_PASSWORD_SUCCESSFUL: Int = 118
    const val MSG_RESET_PASSWORD_FAILED: Int = 119
    const val MSG_ACCEPT_POLICY_FAILED: Int = 120
    const val MSG_LOGIN_NOT_FOUND: Int = 121
    const val MSG_LOGIN_FAILED: Int = 122
    const val MSG_SEND_VERIFICATION_CODE_SUCCESS: Int = 123
    const val MSG_ADD_MOBILE_NUMBER_CODE_SUCCESS: Int = 124
    const val MSG_SIGN_IN_HELP_BACK: Int = 125
    const val MSG_DECLINE_POLICY: Int = 126
    const val MSG_RESEND_VERIFICATION_CODE_SUCCESS: Int = 127
    const val MSG_LOGIN_ACCOUNT_LOCKED: Int = 128
    const val MSG_ADD_MOBILE_NUMBER_OTP_SENT: Int = 129
    const val MSG_LOGIN_TNC_PRIVACY_POLICY_AVAILABLE: Int = 130
    const val MSG_OTP_CANNOT_SENT: Int = 131
    const val MSG_VERIFICATION_SUCCESS: Int = 132
    /**
     * Out of numeric order between 132 and 133; its value matches the HTTP 400 status rather than
     * the 1xx run.
     */
    const val MSG_BAD_REQUEST: Int = 400
    const val MSG_LOGIN_FINISH_FROM_RECEIVER: Int = 133
    const val MSG_INSTITUTION_FOUND: Int = 134
    const val MSG_INSTITUTION_NOT_FOUND: Int = 135
    const val MSG_EMAIL_TEMPLATE_NOT_AVAILABLE: Int = 136
    const val MSG_ADD_MOBILE_NUMBER_OTP_RESEND: Int = 137
    const val MSG_INTERNAL_USER_SUCCESSFUL = 138
    const val MSG_INTERNAL_USER_WEBVIEW_LOADED = 139
    const val MSG_INTERNAL_USER_WEBVIEW_CLOSED = 140
    const val MSG_ACCOUNT_ALREADY_EXISTS = 141
    const val ACCOUNT_LOCKED: String = "piui.accountIsLocked"
    const val PASSWORD_NOT_SET: String = "piui.generatedPasswordUserAuthFailure"
    const val EMAIL_TEMPLATE_NOT_FOUND: String = "pi.failedEmailSend"
    const val MSG_SEVER_ERRORS = 500
    /**
     * THRESHOLD_COUNT below is exactly one less than this value (15 versus 16), so changing one
     * without the other alters that gap.
     */
    const val MAX_NO_INT_COUNTS = 16
    const val THRESHOLD_COUNT = 15
    const val TAG_OFFLINE_DIALOG: String = "offline_dialog"
    const val TAG_DUPLICATE_EMAIL_DIALOG: String = "duplicate_email"
    const val TAG_SERVER_ERROR: String = "server_error"
    const val TAG_DECLINE_EULA_POLICY_DIALOG: String = "decline_eula_policy"
    /**
     * Request parameter keys whose values are the literal field names, so their spelling must
     * match exactly.
     */
    const val PARAM_GRANT_TYPE: String = "grant_type"
    const val PARAM_CLIENT_ID: String = "client_id"
    const val PARAM_USER_NAME: String = "username"
    const val PARAM_PASSWORD: String = "password"
    const val PARAM_REFRESH: String = "refresh"
    /**
     * A javascript: URL that evaluates a localStorage getItem call on a fixed key; per standard
     * Web Storage behaviour it yields the stored string, or null when that key is absent.
     */
    const val JAVASCRIPT_LOCAL_STORAGE_LOOKUP: String =
        "javascript:window.localStorage.getItem('YOUR_CLIENT_ID.PiRefreshToken');"
    /**
     * Holds the same value as DEFAULT_PHONE_CODE further down.
     */
    const val COUNTRY_CODE: String = "+1"
    const val PEARSON_DOMAIN: String = "publisher.example"
    const val CREATE_ACCOUNT_FLOW_TYPE: String = "createAccount"

    const val PREFERENCE_NAME: String = "AuthPreference"
    /**
     * Each display role has a matching stored value, Student with ROLE_STUDENT_VALUE and
     * Instructor with ROLE_INSTRUCTOR_VALUE, so a label and its value must change together.
     */
    const val ROLE_STUDENT: String = "Student"
    const val ROLE_INSTRUCTOR: String = "Instructor"
    const val ROLE_STUDENT_VALUE: String = "console_student"
    const val ROLE_INSTRUCTOR_VALUE: String = "self_identified_instructor"
    const val EXTERNAL_USER: String = "external_user"
    const val INTERNAL_USER: String = "internal_user"
    const val USER_AGENT = "User-Agent"
    const val INTERNAL_LOGIN_FLOW: String = "internal"
    const val GOOGLE_LOGIN_FLOW: String = "google"
    const val COOKIE_NAME: String = "PiAuthSession"
    const val CANADA_CODE = "CA"
    const val CANADA = "Canada"
    const val PRIVACY_POLICY = "Privacy Policy"
    /**
     * Screen ids run consecutively from 1 to 17, so a new screen can take 18 and stay distinct.
     */
    const val SCREEN_LOGIN = 1
    const val SCREEN_CREATE_ACCOUNT = 2
    const val SCREEN_SIGN_IN_HELP = 3
    const val SCREEN_NUMBER_VERIFICATION_CODE = 4
    const val SCREEN_PASSWORD_RESET = 5
    const val SCREEN_LOGIN_SUCCESS = 6
    const val SCREEN_VERIFICATION_CODE_SUCCESS = 7
    const val SCREEN_EMAIL_PASSWORD_RESET_SUCCESS = 8
    const val SCREEN_VERIFICATION_CODE_FAILURE = 9
    const val SCREEN_ACCOUNT_LIST = 10
    const val SCREEN_ADD_MOBILE_NUMBER = 11
    const val SCREEN_EULA_POLICY = 12
    const val SCREEN_CHOOSE_CREATE_ACCOUNT_TYPE = 13
    const val SCREEN_CREATE_ADULT_ACCOUNT=  14
    const val SCREEN_CREATE_CHILD_ACCOUNT=  15
    const val SCREEN_PRIVACY_POLICY = 16
    const val SCREEN_TERMS_CONDITIONS = 17

    const val TERMS_OF_USE: String = "Terms of Use"
    const val PEARSON_EULA_TEXT: String = "PearsonEULA"
    const val PEARSON_PRIVACY: String = "PearsonPrivacyPolicy"
    const val PEARSON_EULA: String = "Pearson End User License Agreement"
    const val PEARSON_PRIVACY_POLICY: String = "Pearson Privacy Policy"
    const val SELECT_ROLE = "Select your role"
    /**
     * US, US_CODE and the three DEFAULT_ constants repeat the same country values, so they must be
     * edited together to stay consistent.
     */
    const val US = "United States"
    const val US_CODE = "US"
    const val DEFAULT_COUNTRY_CODE = "US"
    const val DEFAULT_PHONE_CODE = "+1"
    const val DEFAULT_COUNTRY_NAME = "United States"
    const val THEME_MODE = "ThemeMode"
    const val TAG = "SignInHelpFragment"
    const val BLANK = ""
    const val COUNTRY = "Country"
    /**
     * Each error-code string's value equals its own constant name.
     */
    const val E101 = "E101"
    const val E102 = "E102"
    const val E103 = "E103"
    const val E104 = "E104"
    const val E105 = "E105"
    const val E106 = "E106"
    const val E107 = "E107"
    const val E108 = "E108"
    const val E109 = "E109"
    const val E111 = "E111"
    const val REST_URL_SPLIT = "reset-pw/"
    const val PARAM_IS_MOBILE = "isMobile"
    const val USER_TYPE = "user_types"
}
