package com.dratetia.auth.createaccount.model

/*Input and output parameter for email and username availability check-
value : String you want to validate whether its exists or not
exists : whether the value already exists
*/
data class CreateAccountEmailUsernameAvailability(val value: String, val exists:Boolean)
