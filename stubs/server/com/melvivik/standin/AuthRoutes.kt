// Stand-in for the auth module's sign-in server: routes of StandInServer.
package com.melvivik.standin

internal fun StandInServer.authRoutes() {
}
