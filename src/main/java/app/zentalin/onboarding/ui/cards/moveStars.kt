/*
 * Shifts a stars offset linearly to -40f over 1700 ms.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * From 0f the offset is -20f at 850 ms, halfway through.
 */
suspend fun moveStars(starsOffset: Animatable<Float, AnimationVector1D>) =
    starsOffset.animateTo(
        targetValue = -40f,
        animationSpec = tween(durationMillis = 1700, delayMillis = 0, easing = LinearEasing)
    )
