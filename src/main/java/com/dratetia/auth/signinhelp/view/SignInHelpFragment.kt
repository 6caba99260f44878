package com.dratetia.auth.signinhelp.view

private const val TAG = "SignInHelpFragment"
