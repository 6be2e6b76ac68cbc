/*
 * Shows the date part of the shared dialog value as row text, which changes when the picked-date
 * action writes that state.
 */
package com.elrito.yachtquest.events.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDateTime

internal class ShortenEndDialogDateText(
    private val valueState: MutableState<LocalDateTime>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // ISO yyyy-MM-dd form.
        Text(valueState.value.toLocalDate().toString())
    }
}
