// Stand-in for the app's access-code redemption endpoints: routes of StandInServer. A code is redeemed
// only if it was registered as paid (payFor); its products are then added to the user's product
// accesses. A code redeemed before comes back ALREADY_USED; any other code INVALID_ACCESS_CODE.
package com.melvivik.standin

import com.google.gson.JsonParser
import java.util.UUID

internal fun StandInServer.redeemRoutes() {
    val used = mutableSetOf<String>()
    val results = mutableMapOf<String, String>() // redeem task -> result
    route("POST", "/user/v3/user/([^/]+)/subscriptions/access-codes/rumba") { exchange, match ->
        // the app sends the code alone or the whole activation link (…/activate?c=CODE)
        val code = JsonParser.parseString(body(exchange)).asJsonObject["accessCode"].asString.substringAfter("c=")
        val result = when {
            code in used -> "ALREADY_USED"
            code in paidCodes -> "SUCCESS".also {
                used += code
                productAccesses.getOrPut(match.groupValues[1]) { mutableSetOf() } += paidCodes.getValue(code)
            }
            else -> "INVALID_ACCESS_CODE"
        }
        val task = UUID.randomUUID().toString()
        results[task] = result
        json("{\"code\":202,\"data\":{\"taskId\":\"$task\"}}")
    }
    route("GET", "/user/v3/status/redeem-access-code/([^/]+)") { _, match ->
        results[match.groupValues[1]]?.let { json("{\"code\":200,\"data\":{\"status\":\"COMPLETED\",\"result\":\"$it\"}}") }
            ?: json("{\"code\":404,\"message\":\"No such task\"}", 404)
    }
    route("GET", "/user/v2/user/([^/]+)/subscriptions") { _, _ ->
        json("{\"code\":200,\"data\":{\"upToDate\":true}}")
    }
}
