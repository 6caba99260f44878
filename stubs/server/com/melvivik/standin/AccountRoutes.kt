// Stand-in for the sign-in server's create-account and mobile-number endpoints: routes of StandInServer.
package com.melvivik.standin

internal fun StandInServer.accountRoutes() {
}
