// Stand-in for the app's native-language list: routes of StandInServer.
package com.melvivik.standin

internal fun StandInServer.languageRoutes() {
    // PPEEnvironmentProvider.languageUrl: a JSON array of {nativeName, code}
    route("GET", "/languages.json") { _, _ -> json(dataText("languages.json")) }
}
