package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Stops at 0.6 alpha, so the quote mark stays partly transparent. Linear over 1500 ms.
 */
internal suspend fun animateCloseQuoteAlpha(closeQuoteAlpha: Animatable<Float, AnimationVector1D>) =
    closeQuoteAlpha.animateTo(
        targetValue = 0.6f, // Final alpha
        animationSpec = tween(
            durationMillis = 1500,
            easing = LinearEasing,
        ),
    )
