/*
 * Fades a stars alpha linearly up to 1f over 1200 ms.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Suspends until done; from 0f the alpha is 0.5f at 600 ms.
 */
suspend fun animateStarsAlphaIn(starsAlpha: Animatable<Float, AnimationVector1D>) =
    starsAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 1200, delayMillis = 0, easing = LinearEasing)
    )
