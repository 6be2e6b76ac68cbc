/*
 * Builds the app's single Material 3 color scheme by assigning ZacColors constants to dark-scheme
 * roles, then wraps content in MaterialTheme with that scheme and yachtTypography. Several roles
 * share one constant: card serves surface, surfaceContainer and surfaceContainerHigh. Changing a
 * ZacColors value therefore shifts every role mapped to it.
 */
package com.elrito.yachtquest.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

// YachtQuest uses a dark-only palette — never follow the system
private val ZacScheme: ColorScheme = darkColorScheme(
    primary = ZacColors.brass,
    onPrimary = ZacColors.onBrass,
    primaryContainer = ZacColors.cardRaised,
    onPrimaryContainer = ZacColors.brassSoft,

    secondary = ZacColors.secondary,
    onSecondary = ZacColors.foreground,
    secondaryContainer = ZacColors.cardDim,
    onSecondaryContainer = ZacColors.muted,

    tertiary = ZacColors.brassSoft,
    onTertiary = ZacColors.onBrass,

    background = ZacColors.background,
    onBackground = ZacColors.foreground,

    surface = ZacColors.card,
    onSurface = ZacColors.foreground,
    surfaceVariant = ZacColors.popover,
    onSurfaceVariant = ZacColors.muted,

    error = ZacColors.error,
    onError = ZacColors.onError,

    outline = ZacColors.ivoryOutline,
    outlineVariant = ZacColors.divider,

    surfaceContainerLowest = ZacColors.background,
    surfaceContainerLow = ZacColors.popover,
    surfaceContainer = ZacColors.card,
    surfaceContainerHigh = ZacColors.card,
    surfaceContainerHighest = ZacColors.cardRaised,
)

@Composable
fun YachtQuestTheme(
    darkTheme: Boolean = true, // dark-only; ignore system toggle
    content: @Composable () -> Unit,
) {
    // Composables inside content read these colors and text styles through
    // MaterialTheme.colorScheme and MaterialTheme.typography.
    MaterialTheme(
        colorScheme = ZacScheme,
        typography = yachtTypography,
        content = content,
    )
}
