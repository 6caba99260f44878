// Stand-in for the auth module's sign-in server (the PI login API): routes of StandInServer. It checks
// passwords against StandInServer.accounts, opens a session (the refresh token, sent back as the
// PiAuthSession cookie) with an access token that expires, refreshes and ends sessions (or opens one for a
// single sign-on session in ssoSessions), and asks an account whose data says so for consent to the
// policies in data/policies.json, once.
package com.melvivik.standin

import com.google.gson.Gson
import java.io.File
import java.net.URLDecoder
import java.util.UUID

internal const val PI = "/v1/piapi[^/]*/"

internal fun StandInServer.authRoutes() {
    val tickets = mutableMapOf<String, String>() // escrow ticket -> username, until consent is given
    route("POST", PI + "login/webcredentials") { exchange, _ ->
        val sent = params(body(exchange))
        val account = accounts[sent["username"]]
        when {
            account == null -> json(failure("piui.invalidCredentials", "Invalid username or password"), 401)
            account.locked -> json(failure("piui.accountIsLocked", "The account is locked"), 401)
            account.password != sent["password"] -> json(failure("piui.invalidCredentials", "Invalid username or password"), 401)
            account.mustConsent -> UUID.randomUUID().toString().let {
                tickets[it] = account.username
                json(failure("piui.consentRequired", it), 403)
            }
            else -> signedIn(account, UUID.randomUUID().toString())
        }
    }
    route("GET", PI + "tokens/escrow/([^/]+)") { _, match ->
        val ticket = match.groupValues[1]
        val account = tickets[ticket]?.let { accounts[it] } ?: return@route json(failure("piui.notFound", "No such ticket"), 404)
        val now = System.currentTimeMillis().toString()
        val policies = Gson().toJson(mapOf("policyId" to Gson().fromJson(dataText("policies.json"), List::class.java)))
        json(Gson().toJson(mapOf("status" to "success", "data" to mapOf(
            "userName" to "", "password" to "", "id" to ticket, "updateAt" to now, "status" to "active", "ticket" to ticket,
            "ownerId" to account.userId, "createdAt" to now, "value" to policies, "resource" to "consent"))))
    }
    route("GET", PI + "policies/static/html/([^/]+)") { _, match ->
        File(data, "policies/" + match.groupValues[1]).takeIf { it.isFile }?.let { StandInServer.Reply(200, it.readBytes(), "text/html") }
            ?: json(failure("piui.notFound", "No such page"), 404)
    }
    route("POST", PI + "login/webacceptconsent") { exchange, _ ->
        val account = tickets.remove(params(body(exchange))["escrowTicket"])?.let { accounts[it] }
            ?: return@route json(failure("piui.notFound", "No such ticket"), 404)
        account.mustConsent = false
        signedIn(account, UUID.randomUUID().toString())
    }
    route("POST", PI + "login/webtoken") { exchange, _ ->
        val session = exchange.requestHeaders.getFirst("Cookie")?.substringAfter("PiAuthSession=", "")?.substringBefore(';')
        // A web sign-in sends the identity provider's session cookie instead, which opens a session.
        val sso = exchange.requestHeaders["Cookie"].orEmpty().firstNotNullOfOrNull { Regex("PearsonExt\\w*SSOSession=([^;]+)").find(it) }
        sessions[session]?.let { accounts[it] }?.let { signedIn(it, session!!) }
            ?: ssoSessions[sso?.groupValues?.get(1)]?.let { accounts[it] }?.let { signedIn(it, UUID.randomUUID().toString()) }
            ?: json(failure("piui.invalidSession", "The session has ended"), 401)
    }
    route("POST", PI + "login/logout") { exchange, _ ->
        sessions.remove(params(exchange.requestURI.rawQuery)["PiAuthSession"])
        json("{\"statusCode\":\"200\"}")
    }
}

/** The fields of a form body or query string. */
internal fun params(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
    .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

internal fun failure(code: String, message: String) =
    Gson().toJson(mapOf("status" to "error", "code" to code, "message" to message))

/** A new access token for the session, answered as the module's LoginResponse. */
private fun StandInServer.signedIn(account: StandInServer.Account, session: String): StandInServer.Reply {
    val token = UUID.randomUUID().toString()
    sessions[session] = account.username
    accessTokens[token] = session to System.currentTimeMillis() + tokenSeconds * 1000
    val data = mapOf(
        "access_token" to token, "refresh_token" to session, "expires_in" to tokenSeconds.toString(),
        "userId" to account.userId, "homeCountryCode" to account.homeCountryCode,
        "sessionId" to UUID.nameUUIDFromBytes(session.toByteArray()).toString(),
        "loginSuccessUrl" to "", "forceResetPasswordUrl" to "", "cookie" to ""
    )
    return StandInServer.Reply(200, Gson().toJson(mapOf("status" to "success", "data" to data)).toByteArray(),
        headers = mapOf("Set-Cookie" to "PiAuthSession=$session; Path=/; HttpOnly"))
}
