package com.elrito.yachtquest

import android.app.Application
import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elrito.yachtquest.common.map.configureOsmdroid
import com.elrito.yachtquest.data.notifications.NotificationChannels
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
open class YachtQuestApp : Hilt_YachtQuestApp(), Configuration.Provider {

    /**
     * Inyectada por Hilt. Junto con [workManagerConfiguration] le indica a
     * WorkManager cómo construir cada Worker.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * A new Configuration is built on every read. Reading it before Hilt injects `workerFactory`
     * throws, because the field is lateinit.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        // Hilt injects `workerFactory` inside super.onCreate, so nothing that could read it may
        // run before this call.
        super.onCreate()
        // Canales de notificación; se aseguran en cada arranque.
        NotificationChannels.ensureCreated(this)
        // Configuración de osmdroid.
        configureOsmdroid(this)
        // Habilita la recolección de Crashlytics en cada arranque.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }
}
