// Stand-in for the sign-in server's create-account and mobile-number endpoints: routes of StandInServer.
// It hands out create-account escrow tokens and takes only those, answers email and username availability
// from StandInServer.accounts, finds institutions of data/institutions.json by the name sent, stores a
// created account there (a taken username gets 409), and sends (keeps in mobileCodes) and checks a code
// for the signed-in user's mobile number.
package com.melvivik.standin

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.UUID
import kotlin.random.Random

internal fun StandInServer.accountRoutes() {
    val escrowTokens = mutableSetOf<String>()
    fun taken(username: String) = accounts.keys.any { it.equals(username, ignoreCase = true) }
    fun escrowed(token: String, answer: () -> StandInServer.Reply) =
        if (token in escrowTokens) answer() else json(failure("piui.invalidEscrow", "No such escrow token"), 401)
    fun availability(value: String, exists: Boolean) =
        json(Gson().toJson(mapOf("status" to "success", "data" to mapOf("value" to value, "exists" to exists))))

    route("GET", PI + "piui/get-create-account-props") { _, _ ->
        val token = UUID.randomUUID().toString().also { escrowTokens += it }
        json(Gson().toJson(mapOf("status" to "success", "data" to mapOf("createAccountEscrow" to token))))
    }
    route("GET", PI + "login/checkEmailAvailability/([^/]+)") { exchange, match ->
        escrowed(match.groupValues[1]) {
            val email = params(exchange.requestURI.rawQuery)["email"].orEmpty()
            availability(email, accounts.values.any { it.email.equals(email, ignoreCase = true) })
        }
    }
    route("GET", PI + "login/checkUsernameAvailability/([^/]+)") { exchange, match ->
        escrowed(match.groupValues[1]) {
            val username = params(exchange.requestURI.rawQuery)["username"].orEmpty()
            availability(username, taken(username))
        }
    }
    route("GET", PI + "login/institutions/([^/]+)") { exchange, match ->
        escrowed(match.groupValues[1]) {
            val name = params(exchange.requestURI.rawQuery)["institutionName"].orEmpty()
            val found = Gson().fromJson(dataText("institutions.json"), List::class.java)
                .filter { (it as Map<*, *>)["aggregateName"].toString().contains(name, ignoreCase = true) }
            json(Gson().toJson(mapOf("status" to "success", "data" to mapOf("organizations" to found))))
        }
    }
    route("POST", PI + "login/createAccount/([^/]+)") { exchange, match ->
        escrowed(match.groupValues[1]) {
            val sent = JsonParser.parseString(body(exchange)).asJsonObject
            val username = sent["userName"].asString
            if (taken(username)) json(failure("piui.userNameExists", "The username is taken"), 409)
            else {
                val account = StandInServer.Account(
                    username, sent["password"].asString, "u-" + UUID.randomUUID(), sent["firstName"].asString,
                    sent["lastName"].asString, sent["homeCountryCode"].asString, locked = false, mustConsent = false,
                    email = sent["email"].asString, role = sent["authGroupName"].asString,
                    institutionId = sent["institutionId"].asString.ifEmpty { null }, minor = sent["minor"].asBoolean,
                    marketingOptIn = sent["marketingOptIn"].asBoolean
                )
                accounts[username] = account
                json(Gson().toJson(mapOf("status" to "success", "data" to account.userId)), 201)
            }
        }
    }
    route("POST", PI + "login/sendMobileVerificationCode") { exchange, _ ->
        val account = tokenAccount(exchange.requestHeaders.getFirst("X-Authorization"))
            ?: return@route json(failure("piui.unauthorized", "Not signed in"), 401)
        val sent = params(exchange.requestURI.rawQuery)
        val phone = sent["phoneNumber"].orEmpty()
        val number = "+" + (if (phone.startsWith("+")) "" else sent["countryCode"].orEmpty()).filter { it.isDigit() } +
            phone.filter { it.isDigit() }
        mobileCodes[account.username] = number to Random.nextInt(100000, 1000000).toString()
        json(Gson().toJson(mapOf("status" to "success", "data" to mapOf("ownerId" to account.userId, "formattedPhoneNumber" to number))))
    }
    route("POST", PI + "login/verifyMobileCode") { exchange, _ ->
        val account = tokenAccount(exchange.requestHeaders.getFirst("X-Authorization"))
            ?: return@route json(failure("piui.unauthorized", "Not signed in"), 401)
        val (number, code) = mobileCodes[account.username]
            ?: return@route json(failure("piui.noMobileCode", "No code was sent"), 400)
        if (params(exchange.requestURI.rawQuery)["mobileCode"] != code)
            return@route json(failure("piui.invalidMobileCode", "The code is incorrect"), 400)
        mobileCodes.remove(account.username)
        account.mobile = number
        // Answered in the shape the module reads for it (its AccountList).
        json(Gson().toJson(mapOf("status" to "success", "data" to mapOf("resetPwLinksData" to mapOf(
            "formattedPhoneNumber" to number,
            "accountInfos" to listOf(mapOf("userName" to account.username, "resetUrl" to "", "lastLoginStatus" to "")))))))
    }
}
