/*
 * Moves the given Animatable linearly up to 1.0 over 1500 ms and suspends until the run ends.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * This is the one target here that rises to 1. From 0, the value passes 0.5 at 750 ms.
 */
suspend fun reviewAlphaFade(animatable: Animatable<Float, AnimationVector1D>) =
    animatable.animateTo(
        targetValue = 1.0f,
        animationSpec = tween(
            durationMillis = 1500,
            delayMillis = 0,
            easing = LinearEasing,
        ),
    )
