// Stand-in for the app's access-code redemption endpoints: routes of StandInServer.
package com.melvivik.standin

internal fun StandInServer.redeemRoutes() {
}
