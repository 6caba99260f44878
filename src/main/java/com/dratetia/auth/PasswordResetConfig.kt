package com.dratetia.auth

/**
 * Values of setResetPasswordConfiguration; any other value (0 by default) offers both.
 */
enum class PasswordResetConfig(val value: Int) {
    /**
     * Callers pass these numbers; any other number, 0 included, offers both.
     */
    EMAIL_ON(1), TEXT_MSG_ON(2)
}
