/*
 * Moves a review offset Animatable linearly to -20 over 1500 ms, whatever value it starts from.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Suspends the caller until the tween ends or is cancelled.
 */
internal suspend fun animateReviewOffset(reviewOffset: Animatable<Float, AnimationVector1D>) =
    reviewOffset.animateTo(
        targetValue = -20f, // Final position
        animationSpec = tween(
            durationMillis = 1500,
            easing = LinearEasing,
        ),
    )
