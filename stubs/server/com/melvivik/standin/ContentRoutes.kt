// Stand-in for the app's product and content endpoints and lesson downloads: routes of StandInServer.
package com.melvivik.standin

internal fun StandInServer.contentRoutes() {
}
