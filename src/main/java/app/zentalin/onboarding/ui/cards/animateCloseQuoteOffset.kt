/*
 * Slides a close-quote offset linearly to -20f over 1500 ms.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Suspends until the tween ends; starting from 0f, the value is -10f at 750 ms.
 */
suspend fun animateCloseQuoteOffset(closeQuoteOffset: Animatable<Float, AnimationVector1D>) =
    closeQuoteOffset.animateTo(
        targetValue = -20f,
        animationSpec = tween(durationMillis = 1500, delayMillis = 0, easing = LinearEasing)
    )
