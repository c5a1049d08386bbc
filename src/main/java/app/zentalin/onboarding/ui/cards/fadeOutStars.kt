/*
 * Fades a stars alpha linearly to 0f over 1700 ms, undoing animateStarsAlphaIn.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * From 1f the alpha drops to 0.5f at 850 ms.
 */
suspend fun fadeOutStars(starsAlpha: Animatable<Float, AnimationVector1D>) =
    starsAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(durationMillis = 1700, delayMillis = 0, easing = LinearEasing)
    )
