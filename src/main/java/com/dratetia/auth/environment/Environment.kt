/*
 * Holds process-wide login endpoint settings for one environment chosen from a fixed list of five.
 * switchEnvironment settles an index from a stored preference, the default index or the caller's
 * choice, then calls the two private switch methods to fill the lateinit URL, cookie, region and
 * site fields. Those fields throw UninitializedPropertyAccessException if read before the first
 * switchEnvironment call. setDefaultEnvironment only takes effect if it runs before
 * switchEnvironment. When the ppe.server system property is set, the scheme and host of three of
 * the URLs are rewritten after each switch.
 */
package com.dratetia.auth.environment

import android.content.Context
import android.content.SharedPreferences

object Environment {
    var allowedEnvironmentSelection: Boolean = true
    var piAuthSession = ""
    /**
     * Assigned by switchInternalUserURL, together with cookieName.
     */
    lateinit var regionName: String
    lateinit var cookieName: String
    /**
     * Assigned in every branch of switchEnvironmentUrls.
     */
    lateinit var siteId: String


    /**
     * Array order sets the index of each environment: PROD 0, STG 1, QA 2, PRE_PROD 3, DEV 4.
     * Stored and passed positions refer to these indices.
     */
    private val allowedEnvironments = arrayOf(
        EnvironmentType.PROD,
        EnvironmentType.STG,
        EnvironmentType.QA,
        EnvironmentType.PRE_PROD,
        EnvironmentType.DEV
    )
    /**
     * Starts at 0, which is PROD, until switchEnvironment runs. Any value outside 0..4 makes
     * currentEnvironment throw ArrayIndexOutOfBoundsException.
     */
    private var currentEnvironmentIndex = 0
    /**
     * Used when no index is stored in preferences and when switchEnvironment gets a null context.
     */
    private var defaultEnvironment = 0
    /**
     * This is the same array instance, so its order matches the indices used by switchEnvironment.
     */
    val allEnvironments = allowedEnvironments
    val currentEnvironment
        get() = allowedEnvironments[currentEnvironmentIndex]

    //These values are updated on switchEnvironment
    private lateinit var apiBaseUrl : String
    var ssoCookie: String? = null
    lateinit var loginCanadianSSOUrl : String
    lateinit var loginCanadianErrorUrl : String
    lateinit var loginCanadianOkUrl : String
    lateinit var loginCanadianPISessionUrl : String
    lateinit var loginCanadianSuccessUrl : String
    lateinit var loginCanadianPIErrorUrl : String
    lateinit var loginCanadianPILoginUrl : String

    //These values are updated on switchInternalUserURL
    lateinit var internalUserURL : String
    lateinit var googleURL : String


    /**
     * Read-only view of apiBaseUrl. It throws if read before switchEnvironment has run.
     */
    val baseUrl
        get() = apiBaseUrl

    /**
     * Only affects later switchEnvironment calls. It does not refill the URL fields itself.
     */
    fun setDefaultEnvironment(value: Int) {
        defaultEnvironment = value
    }

    private fun switchEnvironmentUrls(environmentType: EnvironmentType) {

        // Every branch assigns apiBaseUrl, all seven loginCanadian URLs and siteId, so none of
        // these keeps a value from the environment selected before.
        when (environmentType) {
            EnvironmentType.PROD -> {
                apiBaseUrl = "https://login.melvivik.com/v1/piapi/"
                loginCanadianSSOUrl = "https://login.navajo.pearsoncanada.ca/sso/SSOServlet2"
                loginCanadianErrorUrl = "https://console.melvivik.com"
                loginCanadianOkUrl = "https://console.melvivik.com"
                loginCanadianPISessionUrl = "https://login.melvivik.com/v1/piapi/login/generatePiSession/"
                loginCanadianSuccessUrl = "https://console.melvivik.com"
                loginCanadianPIErrorUrl = "https://login.melvivik.com/v1/piapi/login/webchallenge?client_id="
                loginCanadianPILoginUrl = "https://login.melvivik.com/v1/piapi/login/webchallenge?client_id="
                siteId = "15102"
            }
            EnvironmentType.STG -> {
                apiBaseUrl = "https://login-stg.melvivik.com/v1/piapi-int/"
                loginCanadianSSOUrl = "https://login-piiprx-dev.pearsoncmg.com/sso/SSOServlet2"
                loginCanadianErrorUrl = "https://console-stg.melvivik.com"
                loginCanadianOkUrl = "https://console-stg.melvivik.com"
                loginCanadianPISessionUrl = "https://login-stg.melvivik.com/v1/piapi-int/login/generatePiSession/"
                loginCanadianSuccessUrl = "https://console-stg.melvivik.com"
                loginCanadianPIErrorUrl = "https://console-stg.melvivik.com?client_id="
                loginCanadianPILoginUrl = "https://console-stg.melvivik.com?client_id="
                siteId = "11444"

            }
            EnvironmentType.DEV -> {
                apiBaseUrl = "https://login-dev.melvivik.com/v1/piapi-dev/"
                loginCanadianSSOUrl = "https://login.navajo.pearsoncanada.ca/sso/SSOServlet2"
                loginCanadianErrorUrl = "https://console.melvivik.com"
                loginCanadianOkUrl = "https://console.melvivik.com"
                loginCanadianPISessionUrl = "https://login.melvivik.com/v1/piapi/login/generatePiSession/"
                loginCanadianSuccessUrl = "https://console.melvivik.com"
                loginCanadianPIErrorUrl = "https://login.melvivik.com/v1/piapi/login/webchallenge?client_id="
                loginCanadianPILoginUrl = "https://login.melvivik.com/v1/piapi/login/webchallenge?client_id="
                siteId = "15102"
            }
            EnvironmentType.QA -> {
                apiBaseUrl = "https://login-qa.melvivik.com/v1/piapi-test/"
                loginCanadianSSOUrl = "https://login-piiprx-dev.pearsoncmg.com/sso/SSOServlet2"
                loginCanadianErrorUrl = "https://console-qa.melvivik.com"
                loginCanadianOkUrl = "https://console-qa.melvivik.com"
                loginCanadianPISessionUrl = "https://login-qa.melvivik.com/v1/piapi-test/login/generatePiSession/"
                loginCanadianSuccessUrl = "https://console-qa.melvivik.com"
                loginCanadianPIErrorUrl = "https://console-qa.melvivik.com?client_id="
                loginCanadianPILoginUrl = "https://console-qa.melvivik.com?client_id="
                siteId = "11444"
            }
            EnvironmentType.PRE_PROD -> {
                apiBaseUrl = "https://login-ppe.melvivik.com/v1/piapi-pqa/"
                loginCanadianSSOUrl = "https://login.navajo.pearsoncanada.ca/sso/SSOServlet2"
                loginCanadianErrorUrl = "https://console.melvivik.com"
                loginCanadianOkUrl = "https://console.melvivik.com"
                loginCanadianPISessionUrl = "https://login.melvivik.com/v1/piapi/login/generatePiSession/"
                loginCanadianSuccessUrl = "https://console.melvivik.com"
                loginCanadianPIErrorUrl = "https://login.melvivik.com/v1/piapi/login/webchallenge?client_id="
                loginCanadianPILoginUrl = "https://login.melvivik.com/v1/piapi/login/webchallenge?client_id="
                siteId = "15102"            }

        }
        // The Java system property ppe.server (e.g. http://127.0.0.1:8080) replaces the scheme and host of
        // the URLs the module calls.
        System.getProperty("ppe.server")?.let { server ->
            fun local(url: String) = url.replaceFirst(Regex("^https://[^/]+"), server.trimEnd('/'))
            apiBaseUrl = local(apiBaseUrl)
            loginCanadianSSOUrl = local(loginCanadianSSOUrl)
            loginCanadianPISessionUrl = local(loginCanadianPISessionUrl)
        }
    }

    private fun switchInternalUserURL(environmentType: EnvironmentType){
        // Every branch sets internalUserURL, cookieName and regionName. The QA branch does not
        // assign googleURL, so that field keeps the value from an earlier switch, or stays
        // uninitialized if no other environment was selected before.
        when (environmentType) {
            EnvironmentType.PROD -> {
                internalUserURL = "https://iam.melvivik.com/auth/UI/?realm=/pearson&service=InternalAzureSocialAuthenticationService&authIndexType=service&authIndexValue=InternalAzureSocialAuthenticationService&likelyhcc=US&goto=https://melvivik.com/store/en-us/pearsonplus//internaluseraccess.html"
                cookieName = "PearsonExtSSOSession"
                regionName = "routingRegion"

                googleURL = "https://iam.melvivik.com/auth/XUI/?service=GoogleV2SocialAuthenticationService&realm=/pearson&likelyhcc=US&likelyregion=US&goto=https://iam.melvivik.com/"

            }
            EnvironmentType.STG -> {
                internalUserURL = "https://iam-stage.melvivik.com/auth/UI/?realm=/pearson&service=InternalAzureSocialAuthenticationService&authIndexType=service&authIndexValue=InternalAzureSocialAuthenticationService&goto=https://pearson-stg4.melvivik.com/store/en-us/pearsonplus//internaluseraccess.html"
                cookieName = "PearsonExtSTGSSOSession"
                regionName = "routingRegion"

                googleURL = "https://iam-stage.melvivik.com/auth/XUI/?service=GoogleV2SocialAuthenticationService&realm=/pearson&likelyhcc=US&likelyregion=US&goto=https://iam-stage.melvivik.com/"
            }
            EnvironmentType.DEV -> {
                internalUserURL = "https://iam-stage.melvivik.com/auth/UI/?realm=/pearson&service=InternalAzureSocialAuthenticationService&authIndexType=service&authIndexValue=InternalAzureSocialAuthenticationService&goto=https://pearson-stg4.melvivik.com/store/en-us/pearsonplus//internaluseraccess.html"
                cookieName = "PearsonExtSTGSSOSession"
                regionName = "routingRegion"

                googleURL = "https://iam-dev.melvivik.com/auth/XUI/?service=GoogleV2SocialAuthenticationService&realm=pearson&likelyhcc=US&likelyregion=US"
            }
            EnvironmentType.QA -> {
                internalUserURL = "https://iam-stage.melvivik.com/auth/UI/?realm=/pearson&service=InternalAzureSocialAuthenticationService&authIndexType=service&authIndexValue=InternalAzureSocialAuthenticationService&goto=https://pearson-stg4.melvivik.com/store/en-us/pearsonplus//internaluseraccess.html"
                cookieName = "PearsonExtTSTSSOSession"
                regionName = "routingRegion"
            }
            EnvironmentType.PRE_PROD -> {
                internalUserURL = "https://iam-ppe.melvivik.com/auth/UI/?realm=/pearson&service=InternalAzureSocialAuthenticationService&authIndexType=service&authIndexValue=InternalAzureSocialAuthenticationService&likelyhcc=US&goto=https://www-pearson-com-ppe.melvivik.com/store/en-us/pearsonplus//internaluseraccess.html"
                cookieName = "PearsonExtPPESSOSession"
                regionName = "routingRegion"

                googleURL = "https://iam-ppe.melvivik.com/auth/XUI/?service=GoogleV2SocialAuthenticationService&realm=/pearson&likelyhcc=US&likelyregion=US&goto=https://iam-ppe.melvivik.com/"

            }

        }

    }

    /**
     * Every call opens the same private preferences file, so the stored index persists across
     * calls and app restarts.
     */
    private fun getSharedPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences("com.dratetia.auth.pref", Context.MODE_PRIVATE)
    }

    /**
     * Picks the active index and then refills every environment-dependent field. For example, if 2
     * is stored and environmentPosition is 4, then 4 is saved and used, and the fields get DEV
     * values. If environmentPosition is null, the stored index is used, or defaultEnvironment if
     * none is stored.
     */
    fun switchEnvironment(context: Context?, environmentPosition: Int? = null) {
        if (context != null) {
            // Reads the stored index, falling back to defaultEnvironment when the key is absent.
            currentEnvironmentIndex =
                getSharedPreference(context).getInt("CurrentEnvironment", defaultEnvironment)
            // Writes only when the requested position differs from the stored one. apply() saves
            // asynchronously, while the in-memory index changes at once.
            if (environmentPosition != null && currentEnvironmentIndex != environmentPosition) {
                getSharedPreference(context).edit().putInt(
                    "CurrentEnvironment", environmentPosition
                ).apply()
                currentEnvironmentIndex = environmentPosition
            }
        } else {
            // Without a context, preferences and environmentPosition are both ignored.
            currentEnvironmentIndex = defaultEnvironment
        }
        // Must follow the index update, since both switch methods read currentEnvironment as it
        // stands now.
        switchEnvironmentUrls(currentEnvironment)
        switchInternalUserURL(currentEnvironment)

    }

}
