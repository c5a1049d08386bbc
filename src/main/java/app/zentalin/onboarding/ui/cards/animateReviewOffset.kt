/*
 * Drives an Animatable to -40f over 1,700 ms with linear easing, returning when it settles.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Uses the same 1,700 ms linear tween as the other functions here, so calls launched together end
 * together.
 */
suspend fun animateReviewOffset(
    reviewOffset: Animatable<Float, AnimationVector1D>
) = reviewOffset.animateTo(
    targetValue = -40f,
    animationSpec = tween(durationMillis = 1_700, easing = LinearEasing)
)
