// Stand-in for the servers the app and its sign-in module talk to (not reachable here): one small HTTP
// server on 127.0.0.1 that answers from its data folder (stubs/server/data) and from what it is sent.
package com.melvivik.standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class StandInServer(val data: File = File(System.getProperty("standin.data", "stubs/server/data"))) {

    class Reply(val status: Int, val body: ByteArray, val type: String = "application/json", val headers: Map<String, String> = emptyMap())

    /** A sign-in account: from data/accounts.json or created through the stand-in. */
    class Account(
        val username: String, var password: String, val userId: String, val givenName: String,
        val familyName: String, val homeCountryCode: String, val locked: Boolean, var mustConsent: Boolean,
        val email: String? = null, var mobile: String? = null, val ssoPassword: String? = null,
        val role: String? = null, val institutionId: String? = null, val minor: Boolean = false,
        val marketingOptIn: Boolean = false
    )

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableListOf<Triple<String, Regex, (HttpExchange, MatchResult) -> Reply>>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Products each user may open (user id -> product ids): the product-access endpoints read it. */
    val productAccesses = mutableMapOf<String, MutableSet<String>>()

    /** Sign-in accounts by username. */
    val accounts = Gson().fromJson(File(data, "accounts.json").readText(), Array<Account>::class.java)
        .associateBy { it.username }.toMutableMap()

    /** Mobile verification codes sent and not yet verified: username -> (number, code). */
    val mobileCodes = mutableMapOf<String, Pair<String, String>>()

    /** Open sessions: refresh token (the PiAuthSession cookie) -> username. Sign-out ends one. */
    val sessions = mutableMapOf<String, String>()

    /** Access tokens issued: token -> (its session, expiry in epoch milliseconds). */
    val accessTokens = mutableMapOf<String, Pair<String, Long>>()

    /** Single sign-on sessions (IAM's PearsonExt…SSOSession cookie, the Canadian SSO's ssosession) -> username. */
    val ssoSessions = mutableMapOf<String, String>()

    /** Sign-in help mails sent: the address and the usernames the mail names. */
    val mails = mutableListOf<Pair<String, List<String>>>()

    /** Sign-in help codes texted: phone number (+ and digits) -> the latest code. */
    val texts = mutableMapOf<String, String>()

    /** Lifetime of the access tokens issued from now on, in seconds. */
    var tokenSeconds = 1800L

    /** Versions published after the data folder's (content id -> version); the latest one is served. */
    val contentVersions = mutableMapOf<String, String>()

    /** The account an access token was issued to, while the token is unexpired and its session open. */
    fun tokenAccount(token: String?) = accessTokens[token]?.takeIf { it.second > System.currentTimeMillis() }
        ?.let { sessions[it.first] }?.let { accounts[it] }

    /** Access codes paid for (code -> the product ids it buys): only a test's own payFor adds one. */
    val paidCodes = mutableMapOf<String, List<String>>()

    fun payFor(code: String, vararg productIds: String) {
        paidCodes[code] = productIds.toList()
    }

    init {
        route("GET", "/manifest.json") { _, _ -> json(dataText("manifest.json")) }
        route("GET", "/media/(.+)") { _, m -> file(File(data, "media/" + m.groupValues[1])) }
        authRoutes()
        accountRoutes()
        signInHelpRoutes()
        userRoutes()
        contentRoutes()
        redeemRoutes()
        languageRoutes()
        server.createContext("/") { exchange ->
            val reply = try {
                val path = exchange.requestURI.path
                routes.firstNotNullOfOrNull { (method, regex, handler) ->
                    regex.matchEntire(path)?.takeIf { method == exchange.requestMethod }?.let { handler(exchange, it) }
                } ?: Reply(404, "{\"message\":\"not found\"}".toByteArray())
            } catch (e: Exception) {
                Reply(500, "{\"message\":\"${e.message}\"}".toByteArray())
            }
            exchange.responseHeaders.add("Content-Type", reply.type)
            reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            exchange.responseBody.use { it.write(reply.body) }
        }
    }

    fun route(method: String, path: String, handler: (HttpExchange, MatchResult) -> Reply) {
        routes += Triple(method, Regex(path), handler)
    }

    /** A data file, with {server} standing for this server's address. */
    fun dataText(name: String) = File(data, name).readText().replace("{server}", url)

    fun body(exchange: HttpExchange) = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

    fun json(text: String, status: Int = 200) = Reply(status, text.toByteArray())

    fun file(f: File) = if (f.isFile) Reply(200, f.readBytes(), "application/octet-stream") else Reply(404, ByteArray(0))

    fun start(): StandInServer = apply { server.start() }

    fun stop() = server.stop(0)
}
