/*
 * Shifts an open-quote offset linearly to -40f over 1700 ms.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Matches fadeOutOpenQuote's duration, so movement and fade can run in parallel and end together.
 */
suspend fun moveOpenQuote(openQuoteOffset: Animatable<Float, AnimationVector1D>) =
    openQuoteOffset.animateTo(
        targetValue = -40f,
        animationSpec = tween(durationMillis = 1700, delayMillis = 0, easing = LinearEasing)
    )
