/*
 * Shifts the stars Animatable to -40f over 1,700 ms linearly and suspends until it is done.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Starting from 0f, the value falls about 2.35 every 100 ms, since 40 divided by 17 is roughly
 * 2.35.
 */
suspend fun animateStarsOffset(
    starsOffset: Animatable<Float, AnimationVector1D>
) = starsOffset.animateTo(
    targetValue = -40f,
    animationSpec = tween(durationMillis = 1_700, easing = LinearEasing)
)
