/*
 * Draws two round, semi-transparent dark badges that centre a gameplay message: one animates a
 * changing seconds value, the other shows fixed text. Each applies the caller's modifier first,
 * then its own size and circular background.
 */
package com.elrito.yachtquest.gameplay.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
fun CountdownOverlay(
    remainingSec: Long,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(180.dp)
            .background(Color.Black.copy(alpha = 0.55f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Each new remainingSec value starts a transition in which the incoming content grows in
        // from 1.6x scale while fading in, as the old content fades out; countdownNumber renders
        // the content for each value.
        AnimatedContent(
            targetState = remainingSec,
            transitionSpec = {
                (scaleIn(initialScale = 1.6f) + fadeIn()) togetherWith
                    fadeOut()
            },
            label = "countdown-digit",
            content = countdownNumber,
        )
    }
}

@Composable
fun AnnounceOverlay(
    text: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(220.dp)
            .background(Color.Black.copy(alpha = 0.65f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Text longer than 12 characters drops from 40 sp to 30 sp, so a 13-character message
        // renders at 30 sp and a 12-character one at 40 sp.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.inverseOnSurface,
            fontSize = if (text.length > 12) 30.sp else 40.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}
