/*
 * Renders a close text button only when no auto-logout timeout is set; otherwise it emits nothing.
 */
package com.elrito.yachtquest.results

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elrito.yachtquest.R

internal class CloseButtonSlot(
    private val autoLogoutSec: Int?,
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Any non-null timeout, including zero, hides the button entirely.
        if (autoLogoutSec == null) {
            TextButton(onClick = onClose) {
                Text(text = stringResource(R.string.action_close))
            }
        }
    }
}
