/*
 * Moves the given Animatable linearly to 0 over 1700 ms and suspends the caller until the run
 * ends.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * There is no delay, so the fade starts at once from the current value. From 0.8, the value is 0.4
 * at 850 ms.
 */
suspend fun closeQuoteAlphaFade(animatable: Animatable<Float, AnimationVector1D>) =
    animatable.animateTo(
        targetValue = 0.0f,
        animationSpec = tween(
            durationMillis = 1700,
            delayMillis = 0,
            easing = LinearEasing,
        ),
    )
