/*
 * Fades the stars Animatable to 0f over 1,700 ms at a constant rate, suspending the caller
 * meanwhile.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Starting from 1f, linear easing gives 0.25f at 1,275 ms, three quarters of the way through.
 */
suspend fun animateStarsAlphaOut(
    starsAlpha: Animatable<Float, AnimationVector1D>
) = starsAlpha.animateTo(
    targetValue = 0f,
    animationSpec = tween(durationMillis = 1_700, easing = LinearEasing)
)
