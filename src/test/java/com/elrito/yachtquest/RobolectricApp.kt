package com.elrito.yachtquest

import com.google.firebase.FirebaseApp

/**
 * The app as tests start it. On a device FirebaseInitProvider starts FirebaseApp from the app's
 * google_* strings before Application.onCreate; Robolectric creates manifest providers only after
 * it, so this does the provider's part first.
 */
class RobolectricApp : YachtQuestApp() {
    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
