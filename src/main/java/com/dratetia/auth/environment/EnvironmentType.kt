package com.dratetia.auth.environment

/**
 * The environments the module can point at; value is the analytics environment code.
 */
enum class EnvironmentType(val value: String) {
    /**
     * PRE_PROD's code is "ppe", not its name, so send value rather than name.
     */
    PROD("prod"), STG("stg"), QA("qa"), PRE_PROD("ppe"), DEV("dev")
}
