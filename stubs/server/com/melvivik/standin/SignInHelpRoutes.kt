// Stand-in for the sign-in server's sign-in help and password-reset endpoints: routes of StandInServer.
package com.melvivik.standin

internal fun StandInServer.signInHelpRoutes() {
}
