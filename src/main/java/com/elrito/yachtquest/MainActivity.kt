package com.elrito.yachtquest

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elrito.yachtquest.common.DiagnosticsLog
import com.elrito.yachtquest.common.navigation.YachtNavHost
import com.elrito.yachtquest.data.AppUpdateChecker
import com.elrito.yachtquest.data.presence.PresencePinger
import com.elrito.yachtquest.gameplay.components.MapViewController
import com.elrito.yachtquest.gameplay.components.setCachedMapState
import com.elrito.yachtquest.ui.theme.YachtQuestTheme
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * `true` mientras el Compose content de esta Activity está en la
     * composition (entre el `DisposableEffect` de `setContent` y su
     * `onDispose`). El watchdog de `onResume` lo lee: si el content llegó a
     * estar activo y ya no lo está, recrea la Activity.
     */
    @Volatile
    private var isComposeContentActive: Boolean = false

    /** `true` desde que el Compose content estuvo activo al menos una vez. */
    @Volatile
    private var hasComposeContentBeenActive: Boolean = false

    /** Pinger de presencia; se arranca en onCreate y se detiene en onDestroy. */
    @Inject
    lateinit var pinger: PresencePinger

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt injects `pinger` inside super.onCreate, so any use of the field has to come after
        // this call.
        super.onCreate(savedInstanceState)
        // `restored` is true whenever the Activity is rebuilt from saved state, including after
        // the watchdog calls recreate().
        FirebaseCrashlytics.getInstance().log("MainActivity.onCreate restored=${savedInstanceState != null}")
        // Init runs before the first DiagnosticsLog.log call in this class.
        DiagnosticsLog.init(applicationContext)
        DiagnosticsLog.log("Life", "onCreate restored=${savedInstanceState != null}")
        // Barras de sistema transparentes con estilo oscuro.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )

        // [PresencePinger] — atado al lifecycleScope; el stop() corre en onDestroy.
        pinger.start(lifecycleScope)

        // [AppUpdateChecker] — chequeo de update en segundo plano.
        lifecycleScope.launch { AppUpdateChecker.check(this@MainActivity) }

        setContent {
            YachtQuestTheme {
                // Marca "first compose frame" cuando el content entra al árbol.
                LaunchedEffect(Unit) {
                    DiagnosticsLog.log("Life", "first compose frame")
                }
                // Trackea si el Compose content sigue activo. Se marca `true` al
                // entrar a la composition y `false` cuando Compose hace dispose.
                // El watchdog en `onResume` lee este flag.
                DisposableEffect(Unit) {
                    // Both flags are written here and read by the watchdog Runnable. Only this
                    // effect sets `hasComposeContentBeenActive`, and nothing ever resets it to
                    // false.
                    isComposeContentActive = true
                    hasComposeContentBeenActive = true
                    DiagnosticsLog.log("Life", "compose content active")
                    onDispose {
                        isComposeContentActive = false
                        DiagnosticsLog.log("Life", "compose content DISPOSED")
                    }
                }
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    YachtNavHost()
                }
            }
        }
    }

    /**
     * Watchdog del white screen. Si Compose hizo dispose del content y al
     * volver a resumir la Activity el content no se restauró, se recrea la
     * Activity. El chequeo se hace tras un delay corto.
     */
    private var whiteScreenCheckRunnable: Runnable? = null

    override fun onResume() {
        super.onResume()
        DiagnosticsLog.log("Life", "onResume")

        // Cancel the pending check from an earlier resume, so quick pause/resume cycles leave only
        // one scheduled check.
        whiteScreenCheckRunnable?.let { window.decorView.removeCallbacks(it) }

        val check = Runnable {
            // Without `hasComposeContentBeenActive`, a resume before the first composition would
            // read `isComposeContentActive == false` and recreate for no reason.
            if (hasComposeContentBeenActive &&
                !isComposeContentActive &&
                !isFinishing
            ) {
                DiagnosticsLog.log("Life", "WHITE SCREEN watchdog: content disposed while resumed -> recreate")
                FirebaseCrashlytics.getInstance().log(
                    "white-screen watchdog: recreate (compose content disposed)",
                )
                // recreate() builds a new instance, so both flags start over at false and onCreate
                // sets the content again.
                recreate()
            }
        }
        // The 1500 ms delay gives Compose time to bring the content back after resuming. The check
        // is posted on the decor view, so it runs on the main thread.
        window.decorView.postDelayed(check, 1500)
        whiteScreenCheckRunnable = check
    }

    override fun onStart() {
        super.onStart()
        DiagnosticsLog.log("Life", "onStart")
    }

    override fun onPause() {
        DiagnosticsLog.log("Life", "onPause")
        super.onPause()
    }

    override fun onStop() {
        DiagnosticsLog.log("Life", "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        DiagnosticsLog.log("Life", "onDestroy finishing=$isFinishing")
        // This runs on every destroy, including recreate() and configuration changes, so the new
        // instance starts with no cached map state.
        MapViewController.onDestroy()
        setCachedMapState(null)
        // A watchdog still pending would run on this destroyed instance.
        whiteScreenCheckRunnable?.let { window.decorView.removeCallbacks(it) }
        // [PresencePinger] — se detiene al destruir la Activity.
        pinger.stop()
        super.onDestroy()
    }
}
