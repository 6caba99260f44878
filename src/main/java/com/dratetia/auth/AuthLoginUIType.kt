/*
 * Six fixed constants naming the login interface variants a caller selects.
 */
package com.dratetia.auth

enum class AuthLoginUIType {
    eText, eTextGlobal, Mojo, Revel, PEPA, Generic
}
