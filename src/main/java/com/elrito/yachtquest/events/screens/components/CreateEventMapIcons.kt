/*
 * Provides a shared composable lambda that draws the my-location icon, tinted brass, with an
 * accessibility label.
 */
package com.elrito.yachtquest.events.screens.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.elrito.yachtquest.R
import com.elrito.yachtquest.ui.theme.ZacColors

/**
 * Singleton-lambda для [CreateEventMap]: иконка «Моё местоположение».
 */
internal object CreateEventMapIcons {
    /**
     * One stored instance, so passing it as a slot never hands callers a new lambda.
     */
    internal val myLocationIcon: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_my_location),
            contentDescription = "Моё местоположение",
            tint = ZacColors.brass
        )
    }
}
