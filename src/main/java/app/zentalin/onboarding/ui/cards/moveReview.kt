/*
 * Shifts a review offset linearly to -40f over 1700 ms.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * The target is absolute, so calling again once at -40f leaves the value unchanged.
 */
suspend fun moveReview(reviewOffset: Animatable<Float, AnimationVector1D>) =
    reviewOffset.animateTo(
        targetValue = -40f,
        animationSpec = tween(durationMillis = 1700, delayMillis = 0, easing = LinearEasing)
    )
