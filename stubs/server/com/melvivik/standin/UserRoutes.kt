// Stand-in for the app's user profile (PI usercomposite), PEP external session and its status, and
// product-access endpoints: routes of StandInServer. The profile and session answer for the account an
// unexpired access token of the sign-in stand-in belongs to; product accesses come from productAccesses.
package com.melvivik.standin

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.UUID

internal fun StandInServer.userRoutes() {
    val tasks = mutableMapOf<String, String>() // external-session task -> user id
    route("GET", PI + "usercomposite/([^/]+)") { exchange, match ->
        val account = tokenAccount(exchange.requestHeaders.getFirst("X-Authorization"))
        if (account == null || account.userId != match.groupValues[1]) json(failure("piui.unauthorized", "Not signed in"), 401)
        else json(Gson().toJson(mapOf("status" to "success", "data" to mapOf("identityProfile" to mapOf(
            "givenName" to account.givenName, "familyName" to account.familyName, "homeCountryCode" to account.homeCountryCode)))))
    }
    route("POST", "/api/app/mobileedge/v2/user/sessions/external") { exchange, _ ->
        val sent = JsonParser.parseString(body(exchange)).asJsonObject
        val account = tokenAccount(sent["token"]?.asString)
        if (sent["type"]?.asString != "IES" || account == null || account.userId != sent["userId"]?.asString)
            json(failure("unauthorized", "No such session"), 401)
        else UUID.randomUUID().toString().let {
            tasks[it] = account.userId
            json("{\"data\":{\"taskId\":\"$it\"}}")
        }
    }
    route("GET", "/api/app/mobileedge/v2/status/external-session/([^/]+)") { _, match ->
        tasks[match.groupValues[1]]?.let { json("{\"data\":{\"result\":\"SUCCESS\",\"userId\":\"$it\"}}") }
            ?: json(failure("notFound", "No such task"), 404)
    }
    route("GET", "/user/v3/user/([^/]+)/product-accesses") { exchange, match ->
        val userId = match.groupValues[1]
        val query = params(exchange.requestURI.rawQuery)
        val ids = productAccesses[userId].orEmpty().sorted()
        val page = ids.drop(query["offset"]?.toInt() ?: 0).take(query["limit"]?.toInt() ?: 200)
        json(Gson().toJson(mapOf("code" to 200, "data" to mapOf(
            "total" to ids.size, "products" to page.map { mapOf("productId" to it, "userId" to userId) }))))
    }
}
