// Stand-in for the app's user profile, session and product-access endpoints: routes of StandInServer.
package com.melvivik.standin

internal fun StandInServer.userRoutes() {
}
