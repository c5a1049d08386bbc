/*
 * Tweens the review alpha Animatable to 0f in 1,700 ms and returns the animateTo result once it
 * finishes.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * A second animateTo on the same Animatable cancels this one, so this call then ends with a
 * CancellationException.
 */
suspend fun animateReviewAlpha(
    reviewAlpha: Animatable<Float, AnimationVector1D>
) = reviewAlpha.animateTo(
    targetValue = 0f,
    animationSpec = tween(durationMillis = 1_700, easing = LinearEasing)
)
