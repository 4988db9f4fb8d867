// Stand-in for Firebase's Kotlin entry object; the remoteConfig extension hangs off it.
package com.google.firebase.ktx

object Firebase
