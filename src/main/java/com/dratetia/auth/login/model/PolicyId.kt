/*
 * One policy entry with an id, description and URL, all required strings.
 */
package com.dratetia.auth.login.model

data class PolicyId(val id:String,val description:String,val url:String)
