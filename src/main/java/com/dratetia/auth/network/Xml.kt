/*
 * A marker annotation with no members, retained at runtime so reflection can detect it.
 */
package com.dratetia.auth.network

@Retention(AnnotationRetention.RUNTIME)
annotation class Xml
