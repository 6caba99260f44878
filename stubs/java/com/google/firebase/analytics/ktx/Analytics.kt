// Stand-in for com.google.firebase.analytics.ktx (firebase-analytics-ktx is not served here):
// the Firebase.analytics extension property.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = instance
