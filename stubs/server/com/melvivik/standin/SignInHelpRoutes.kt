// Stand-in for the sign-in server's sign-in help and password-reset endpoints, and for the Canadian single
// sign-on that the module falls back on: routes of StandInServer. Sign-in help mails the usernames on an
// email address (kept in mails) or texts a code to a number that accounts have (kept in texts); the right
// code lists those accounts, each with a reset link that sets a new password once. The Canadian SSO
// servlet checks an account's ssoPassword and opens a session in ssoSessions, which generatePiSession
// turns into a PI session.
package com.melvivik.standin

import com.google.gson.Gson
import java.security.MessageDigest
import java.util.UUID

internal fun StandInServer.signInHelpRoutes() {
    val resetTokens = mutableMapOf<String, String>() // reset-link token -> username
    fun number(text: String?) = "+" + text.orEmpty().filter { it.isDigit() }
    fun onNumber(number: String) = accounts.values.filter { it.mobile != null && number(it.mobile) == number }
    fun owner(number: String) = UUID.nameUUIDFromBytes(number.toByteArray()).toString()
    fun success(data: Any) = json(Gson().toJson(mapOf("status" to "success", "data" to data)))

    route("POST", PI + "login/forgotusernamepassword") { exchange, _ ->
        val address = params(exchange.requestURI.rawQuery)["emailaddress"].orEmpty()
        val named = accounts.values.filter { it.email.equals(address, ignoreCase = true) }.map { it.username }
        if (named.isEmpty()) return@route json(failure("piui.emailNotFound", "No account has this email address"), 404)
        mails += address to named
        success("sent")
    }
    route("POST", PI + "login/sendMobileVerificationCodeForForgot") { exchange, _ ->
        val number = number(params(exchange.requestURI.rawQuery)["phoneNumber"])
        if (onNumber(number).isEmpty()) return@route json(failure("piui.phoneNotFound", "No account has this number"), 400)
        texts[number] = (100000..999999).random().toString()
        success(mapOf("ownerId" to owner(number), "formattedPhoneNumber" to number))
    }
    route("POST", PI + "login/verifyMobileCodeForForgot") { exchange, _ ->
        val sent = params(exchange.requestURI.rawQuery)
        val number = number(sent["phoneNumber"])
        if (texts[number] == null || texts[number] != sent["mobileCode"] || owner(number) != sent["ownerId"])
            return@route json(failure("piui.invalidMobileCode", "The code is incorrect"), 400)
        texts.remove(number)
        val infos = onNumber(number).map { account ->
            val token = UUID.randomUUID().toString().also { resetTokens[it] = account.username }
            mapOf("userName" to account.username, "resetUrl" to "$url/reset-pw/$token?client_id=${sent["client_id"]}",
                "lastLoginStatus" to if (account.username in sessions.values) "signed in" else "signed out")
        }
        success(mapOf("resetPwLinksData" to mapOf("formattedPhoneNumber" to number, "accountInfos" to infos)))
    }
    route("POST", PI + "login/resetpassword/([^/]+)") { exchange, match ->
        val sent = params(exchange.requestURI.rawQuery)
        val account = resetTokens[match.groupValues[1]]?.takeIf { it == sent["username"] }?.let { accounts[it] }
            ?: return@route json(failure("piui.invalidResetLink", "The reset link is not valid"), 404)
        val form = params(body(exchange)) // the new password and its confirmation come in the form body
        val password = form["newPassword"].orEmpty()
        if (password.isEmpty() || password != form["confirmpassword"])
            return@route json(failure("piui.passwordsDiffer", "The passwords differ"), 400)
        resetTokens.remove(match.groupValues[1])
        account.password = password
        success("reset")
    }
    route("GET", "/sso/SSOServlet2") { exchange, _ ->
        val sent = params(exchange.requestURI.rawQuery)
        val account = accounts[sent["loginname"]]?.takeIf { it.ssoPassword != null && md5(it.ssoPassword.lowercase()) == sent["password"] }
            ?: return@route StandInServer.Reply(401, ByteArray(0), "text/xml")
        val key = UUID.randomUUID().toString().also { ssoSessions[it] = account.username }
        StandInServer.Reply(200, ByteArray(0), "text/xml", mapOf("Set-Cookie" to "ssosession=$key; Path=/"))
    }
    route("HEAD", PI + "login/generatePiSession/[^/]+/[^/]+") { exchange, _ ->
        val username = ssoSessions[params(exchange.requestURI.rawQuery)["key"]]
            ?: return@route StandInServer.Reply(401, ByteArray(0))
        val session = UUID.randomUUID().toString().also { sessions[it] = username }
        StandInServer.Reply(200, ByteArray(0), headers = mapOf("Set-Cookie" to "PiAuthSession=$session; Path=/"))
    }
}

private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
