/*
 * Holds one process-wide set of server URLs and an api key, rebuilt by setEnvironment from the
 * environment name. sharedInstance returns null until initialize has run, and the URLs stay empty
 * until setEnvironment runs.
 */
package com.melvivik.ppe.environment

import android.content.Context
import com.melvivik.ppe.utility.Constants

/**
 * Server set of the chosen environment ("Prd", "Dev" or "Stg"; anything else is "Prd"). The Java
 * system property "ppe.server" (e.g. http://127.0.0.1:8080) replaces the scheme and host of every
 * URL, keeping its path.
 */
class PPEEnvironmentProvider private constructor() {

    companion object {
        private var instance: PPEEnvironmentProvider? = null

        fun initialize(context: Context) {
            // Each call replaces the instance, so URLs set earlier fall back to their empty
            // defaults until setEnvironment runs again; the context is not used.
            instance = PPEEnvironmentProvider()
        }

        fun sharedInstance(): PPEEnvironmentProvider? {
            return instance
        }
    }

    private var name = "Prd"
    private var pepBaseURL = ""
    var baseUrl = ""
    var apiKey = ""
    var manifestUrl = ""
    var languageUrl = ""
    var iesUrl = ""
    var downloadPath = "/PEMOB"

    fun getName(): String {
        return name
    }

    fun getPepBaseURL(): String {
        return pepBaseURL
    }

    fun setEnvironment(environment: String) {
        // The match is case-sensitive, so "stg" becomes "Prd".
        name = if (environment == "Dev" || environment == "Stg") environment else "Prd"
        val host = if (name == "Prd") "" else "-" + name.lowercase()
        baseUrl = local("https://api$host.example")
        apiKey = "ppe-api-key"
        pepBaseURL = local("https://pep$host.example")
        manifestUrl = local("https://content$host.example/manifest.json")
        languageUrl = local("https://content$host.example/languages.json")
        iesUrl = local(if (name == "Prd") Constants.PROD_URL else Constants.STG_URL)
    }

    private fun local(url: String): String {
        val server = System.getProperty("ppe.server") ?: return url
        return url.replaceFirst(Regex("^https://[^/]+"), server.trimEnd('/'))
    }
}
