/*
 * Disposable-effect result that makes the system bars visible again for the window holding the
 * root view when the effect is disposed.
 */
package com.elrito.yachtquest.gameplay

import android.app.Activity
import android.view.View

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class GameMapScreenInsetsRestore(
    private val rootView: View,
) : DisposableEffectResult {
    override fun dispose() {
        // Does nothing when the view's context is not an Activity, because no window is reachable
        // then.
        val window = (rootView.context as? Activity)?.window ?: return
        WindowCompat.getInsetsController(window, rootView).show(WindowInsetsCompat.Type.systemBars())
    }
}
