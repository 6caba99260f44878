/*
 * Holds compile-time string constants shared across the app: key names for products, series,
 * units, lessons, migration and download flags, plus fixed web addresses for policies, password
 * reset, feedback and the production and staging service roots.
 */
package com.melvivik.ppe.utility

object Constants {
    /**
     * Each value is inlined where it is used, so callers pick up a changed value only once they
     * are recompiled.
     */
    const val PRODUCTS = "products"
    const val TITLE = "title"
    const val VERSION = "version"
    const val SERIES_NAME = "series_name"
    const val PRODUCT_NAME = "productName"
    const val SERIES_LIST = "seriesList"
    /**
     * The value here is "childList", and it differs from the constant's own name.
     */
    const val SUB_ITEM_LIST = "childList"
    const val PROD_ID = "prodId"
    const val CODE = "code"
    const val LESSON = "lessonPage"

    const val IS_MIGRATION_DONE = "isMigration"
    const val IS_COURSE_MIGRATION_DONE = "isCourseMigration"

    const val IS_UNIT_DOWNLOADING = "isUnitDownloading"

    const val IS_LOCKED = "isLocked"
    const val IS_PUBLISHED = "isPublished"
    const val My_PROFILE = "myProfile"
    const val POSITION = "position"
    /**
     * PROD_NAME and PRODUCT_NAME hold different strings, so they act as two separate keys.
     */
    const val PROD_NAME = "prodName"
    const val DESCRIPTION = "description"

    const val TRACKER_NAME = "trackerName"

    const val PRIVACY_POLICY = "https://policies.example/v1/piapi/policies/static/html/PearsonPrivacyPolicy.html"
    const val TERMS_OF_USE = "https://policies.example/v1/piapi/policies/static/html/PearsonEULA.html"
    const val RESET_PASSWORD = "https://dashboard.example/login/forgot-password"
    const val FEEDBACK_FORM = "https://feedback.example/2013"
    const val PPE_ENVIRONMENT_CONFIG = "ppe_env_config"
    const val IS_LOCKED_ITEM = "isLockedItem"
    const val ACTIVITY_ID = "activityId"
    const val UNIT_NAME = "unitName"
    const val UNIT_DESC = "unitDesc"
    const val UNIT_ID = "unitId"
    const val CONTENT_ID = "contentId"
    /**
     * Both service roots end in a slash, so a relative path can be appended to either one
     * directly.
     */
    const val PROD_URL = "https://login.example/v1/piapi/"
    const val STG_URL = "https://login-stg.example/v1/piapi-int/"
    const val DOWNLOAD_PATH = "downloadPath"

}
