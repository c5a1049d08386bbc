/*
 * Fades an Animatable to 0f over 1,700 ms, suspending the caller until the animation ends.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Linear easing keeps the rate constant: starting from 1f, the value reads 0.5f at 850 ms.
 */
suspend fun animateOpenQuoteAlpha(
    openQuoteAlpha: Animatable<Float, AnimationVector1D>
) = openQuoteAlpha.animateTo(
    targetValue = 0f,
    animationSpec = tween(durationMillis = 1_700, easing = LinearEasing)
)
