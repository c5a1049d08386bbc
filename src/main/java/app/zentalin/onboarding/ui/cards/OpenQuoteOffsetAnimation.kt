/*
 * Moves an opening-quote offset Animatable to -20 over a linear 1300 ms tween, with the same
 * timing as OpenQuoteAlphaAnimation.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Invoking it suspends until the offset arrives or another animation takes over the Animatable.
 */
internal class OpenQuoteOffsetAnimation(private val openQuoteOffset: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        // From 0, linear easing gives -10 at 650 ms and -20 at 1300 ms.
        val animationSpec = tween<Float>(durationMillis = 1300, easing = LinearEasing)
        return openQuoteOffset.animateTo(-20.0f, animationSpec);
    }
}
