/*
 * Holds the string constants shared by the analytics builders: keys of the event Bundle, screen
 * names, event names, and the key names written inside the flattened event_parameter text. Because
 * each is a const val, its value is copied into every caller at compile time, so a change only
 * takes effect once the callers are rebuilt.
 */
package com.dratetia.auth.analytics

object EventConstants {
    //eve name
    const val SCREEN_NAME = "screen_name"

    const val EVENT_NAME = "event_name"
    const val GOOGLE_SIGN_IN_CLICK = "googlesinginclick"
    const val EVENT_PARAMETER = "event_parameter"
    const val LOGIN_SESSION_ID = "login_session_id"
    const val PERSON_COUNTRY = "person_country"
    const val PERSON_NATIVE_LANGUAGE = "person_native_language"

    //Screen Name
    const val SCREEN_LOGIN = "Login"
    const val SCREEN_CREATE_ACCOUNT = "Create Account"
    const val SCREEN_CREATE_ADULT_ACCOUNT = ""
    const val SCREEN_CREATE_CHILD_ACCOUNT = ""
    const val SCREEN_SIGN_IN_HELP = ""
    const val SCREEN_RESET_PWD = ""
    const val SCREEN_RESET_PWD_VERIFICATION_EMAIL_SENT = ""
    const val SCREEN_RESET_PWD_OTP_VERIFICATION_SENT = ""
    const val SCREEN_RESET_PWD_SUCCESS = ""
    const val SCREEN_SELECT_ACCOUNT_RESET_PWD = ""
    const val SCREEN_ADD_MOBILE_NO = ""
    const val SCREEN_ADD_MOBILE_NO_VERIFICATION = ""
    const val SCREEN_ADD_MOBILE_NO_SUCCESS = ""

    /**
     * Event name values are sent exactly as written, in lower case without separators; changing
     * one changes the name reported for that event.
     */
    const val SIGN_IN_DISPLAY = "loginpage"//loginPageOpen
    const val SIGN_IN_FAILED = "loginfailure"//loginfailure
    const val SIGN_IN_SUCCESS = "loginsuccess"//loginSuccess
    const val TAP_CREATE_ACCOUNT_LINK = "createaccountlink"//createAccountLinkClick
    const val TAP_CREATE_ACCOUNT_BUTTON = "createaccountpage"
    const val TAP_SIGNIN_HELP_LINK = "signinhelplink"//signInHelpLinkClick


    //globe paramiter
    const val GLOBAL_PARAMETER = "global_parameter"
    /**
     * eventParameters uses these names as the left side of each key=value pair, so renaming one
     * changes the reported text rather than any Bundle lookup.
     */
    const val DEVICE_ID = "person_device_id"//Device ID
    const val APP_ID = "app_id"//App ID
    const val APP_BUILD_NUMBER = "app_build_number"//App Build Number
    const val DEVICE_TYPE = "device_type"//Device Type
    const val DEVICE_BRAND_NAME = "device_brand_name"//device_brand_name
    const val DEVICE_TIMEZONE_OFFSET = "user_timezone_offset"//user_timezone_offset
    const val DEVICE_OS_CODE = "operating_system_code"//operating_system_code
    const val DEVICE_MODEL_NAME = "mobile_model"//mobile_model
    const val PERSON_ID_TYPE = "person_id_type"//person id type
    const val PERSON_ID = "person_id"
    const val PERSON_ROLE_CODE = "person_role_code"//person_role_code
    const val APP_ENV_CODE = "environment_code"//environment_code
    const val TRANSACTION_DATE = "transaction_dt"//transaction_dt
    const val APP_LANGUAGE_CODE = "app_language_code" //App Language Code
}
