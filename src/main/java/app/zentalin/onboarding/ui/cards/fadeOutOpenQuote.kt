/*
 * Fades an open-quote alpha linearly to 0f over 1700 ms, hiding it.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Suspends until done; another animateTo on this Animatable cancels it.
 */
suspend fun fadeOutOpenQuote(openQuoteAlpha: Animatable<Float, AnimationVector1D>) =
    openQuoteAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 1700, delayMillis = 0, easing = LinearEasing)
    )
