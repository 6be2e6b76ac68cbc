/*
 * Builds the app's Typography by taking each style of a default Material 3 Typography and
 * replacing only its font family with Montserrat. Sizes, weights, line heights and letter spacing
 * stay as in the defaults.
 */
package com.elrito.yachtquest.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.elrito.yachtquest.R

/** Montserrat in the five weights shipped in res/font. */
private val Montserrat = FontFamily(
    Font(R.font.montserrat_light, FontWeight.Light),
    Font(R.font.montserrat_regular, FontWeight.Normal),
    Font(R.font.montserrat_medium, FontWeight.Medium),
    Font(R.font.montserrat_semibold, FontWeight.SemiBold),
    Font(R.font.montserrat_bold, FontWeight.Bold),
)

/**
 * Created once, when the file is first loaded, and only read afterwards, so each style below
 * copies from the same defaults.
 */
private val Base = Typography()

/**
 * Each style keeps its weight, and Compose picks the Montserrat file registered for that weight;
 * for example, a Medium style is drawn with montserrat_medium.
 */
private fun TextStyle.montserrat() = copy(fontFamily = Montserrat)

/** The Material 3 type scale, set in Montserrat. */
val yachtTypography: Typography = Typography(
    displayLarge = Base.displayLarge.montserrat(),
    displayMedium = Base.displayMedium.montserrat(),
    displaySmall = Base.displaySmall.montserrat(),
    headlineLarge = Base.headlineLarge.montserrat(),
    headlineMedium = Base.headlineMedium.montserrat(),
    headlineSmall = Base.headlineSmall.montserrat(),
    titleLarge = Base.titleLarge.montserrat(),
    titleMedium = Base.titleMedium.montserrat(),
    titleSmall = Base.titleSmall.montserrat(),
    bodyLarge = Base.bodyLarge.montserrat(),
    bodyMedium = Base.bodyMedium.montserrat(),
    bodySmall = Base.bodySmall.montserrat(),
    labelLarge = Base.labelLarge.montserrat(),
    labelMedium = Base.labelMedium.montserrat(),
    labelSmall = Base.labelSmall.montserrat(),
)
