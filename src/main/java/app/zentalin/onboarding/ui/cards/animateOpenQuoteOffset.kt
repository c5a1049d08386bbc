/*
 * Moves an Animatable to -40f over 1,700 ms, suspending the caller until the animation ends.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * The target is absolute, not relative, and the change is linear, so a start of 0f reaches -20f at
 * 850 ms.
 */
suspend fun animateOpenQuoteOffset(
    openQuoteOffset: Animatable<Float, AnimationVector1D>
) = openQuoteOffset.animateTo(
    targetValue = -40f,
    animationSpec = tween(durationMillis = 1_700, easing = LinearEasing)
)
