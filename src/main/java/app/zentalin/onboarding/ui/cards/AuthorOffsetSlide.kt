/*
 * Slides the given Animatable linearly to -40 over 1700 ms and suspends until the run is done.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * If another animateTo starts on the same Animatable, this call is interrupted with a
 * CancellationException. From 0, the value is -20 at 850 ms.
 */
suspend fun authorOffsetSlide(animatable: Animatable<Float, AnimationVector1D>) =
    animatable.animateTo(
        targetValue = -40.0f,
        animationSpec = tween(
            durationMillis = 1700,
            delayMillis = 0,
            easing = LinearEasing,
        ),
    )
