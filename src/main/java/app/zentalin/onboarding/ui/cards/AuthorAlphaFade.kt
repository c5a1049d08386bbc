/*
 * Moves the given Animatable linearly to 0 over 1700 ms and suspends the caller until the run
 * finishes.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * The duration is fixed whatever the start value, so starting from 1.0 the value reaches 0.5 at
 * 850 ms.
 */
suspend fun authorAlphaFade(animatable: Animatable<Float, AnimationVector1D>) =
    animatable.animateTo(
        targetValue = 0.0f,
        animationSpec = tween(
            durationMillis = 1700,
            delayMillis = 0,
            easing = LinearEasing,
        ),
    )
