// Stand-in for the app's native-language list: routes of StandInServer.
package com.melvivik.standin

internal fun StandInServer.languageRoutes() {
}
