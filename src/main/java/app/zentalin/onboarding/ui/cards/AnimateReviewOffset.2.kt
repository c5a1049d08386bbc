package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Suspends for 1500 ms while the offset moves at constant speed from its current value to -20.
 */
internal suspend fun animateReviewOffset(reviewOffset: Animatable<Float, AnimationVector1D>) =
    reviewOffset.animateTo(
        targetValue = -20f, // Final position
        animationSpec = tween(
            durationMillis = 1500,
            easing = LinearEasing,
        ),
    )
