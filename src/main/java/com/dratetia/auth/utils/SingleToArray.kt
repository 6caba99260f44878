/*
 * Moshi JSON qualifier, kept at runtime, for marking fields.
 */
package com.dratetia.auth.utils

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class SingleToArray
