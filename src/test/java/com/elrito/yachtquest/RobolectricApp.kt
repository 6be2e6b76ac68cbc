package com.elrito.yachtquest

import android.content.ComponentName
import com.elrito.yachtquest.gameplay.components.MapViewController
import com.google.firebase.FirebaseApp
import org.robolectric.Shadows.shadowOf

/**
 * The app as tests start it. On a device FirebaseInitProvider starts FirebaseApp from the app's
 * google_* strings before Application.onCreate; Robolectric creates manifest providers only after
 * it, so this does the provider's part first.
 */
class RobolectricApp : YachtQuestApp() {
    override fun onCreate() {
        // Robolectric connects a bound service's client with a null binder, on which Firebase
        // Sessions' lifecycle client throws on a background thread (and Crashlytics then ends the
        // JVM); a device would start the service. Under tests the binding is refused instead.
        shadowOf(this).declareComponentUnbindable(ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"))
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }

    /**
     * Robolectric ends each test's application here. A test that never destroyed its activity
     * leaves the shared MapView running (tile threads, receivers), so it is detached now, while its
     * receivers are still registered.
     */
    override fun onTerminate() {
        runCatching { MapViewController.onDestroy() }
        super.onTerminate()
    }
}
