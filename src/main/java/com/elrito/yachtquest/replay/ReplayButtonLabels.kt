/*
 * Reusable button content lambdas with a RowScope receiver, so they fit a content slot taking
 * RowScope.
 */
package com.elrito.yachtquest.replay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val backLabel: @Composable RowScope.() -> Unit = { Text("Назад") }

/**
 * The skip labels use the smaller bodySmall style. The back label keeps the default text style.
 */
internal val skipBackLabel: @Composable RowScope.() -> Unit = { Text(text = "-15с", style = MaterialTheme.typography.bodySmall) }

internal val skipForwardLabel: @Composable RowScope.() -> Unit = { Text(text = "+15с", style = MaterialTheme.typography.bodySmall) }
