/*
 * Reads session cookies from responses into shared Environment state and never stores them. The
 * SSO session value and a bracketed PI session pair are taken only from the matching hosts.
 */
package com.dratetia.auth.network

import com.dratetia.auth.environment.Environment
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class AuthCookieJar : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // The host check is a substring test on the configured URL string, and the cookie names
        // match case-insensitively.
        if (Environment.loginCanadianSSOUrl.contains(url.host)) {
            val ssoCookie: Cookie? = cookies.find { it.name.equals("ssosession", true) }
            Environment.ssoCookie = ssoCookie?.value
        }
        if (Environment.loginCanadianPISessionUrl.contains(url.host)) {
            val piCookie: Cookie? = cookies.find {it.name.equals("PiAuthSession", true)}
            // This is stored as "[name=value]", e.g. "[PiAuthSession=abc]". A response from that
            // host without the cookie overwrites it with a single space.
            Environment.piAuthSession = piCookie?.let {"[${it.name}=${it.value}]"} ?: " "
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // No cookies are returned, so this jar never adds a Cookie header to requests.
        return ArrayList()
    }

}
