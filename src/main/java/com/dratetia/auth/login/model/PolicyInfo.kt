/*
 * Wraps a list of PolicyId entries, exposed through Kotlin's read-only List interface.
 */
package com.dratetia.auth.login.model

data class PolicyInfo(val policyId:List<PolicyId>)
