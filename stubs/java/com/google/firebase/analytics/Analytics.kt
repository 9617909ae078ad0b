// Stand-in for the Firebase Analytics SDK's `Firebase.analytics` extension, which no registry here
// serves: the same process-wide FirebaseAnalytics that getInstance gives, usable before any init.
package com.google.firebase.analytics

import com.google.firebase.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.shared()
