/*
 * Fades a review alpha linearly to 0f over 1700 ms.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Same timing as the quote and stars fades, so if started together they finish at once.
 */
suspend fun fadeOutReview(reviewAlpha: Animatable<Float, AnimationVector1D>) =
    reviewAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 1700, delayMillis = 0, easing = LinearEasing)
    )
