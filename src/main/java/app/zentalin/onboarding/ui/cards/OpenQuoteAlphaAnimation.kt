/*
 * Moves an opening-quote alpha Animatable to 0.6, a partly transparent level, over a linear 1300
 * ms tween, as a suspend function object.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Awaiting it returns once alpha lands on 0.6, or throws a CancellationException if another
 * animation takes over openQuoteAlpha.
 */
internal class OpenQuoteAlphaAnimation(private val openQuoteAlpha: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        // From 0 the value is 0.3 at 650 ms and settles at 0.6, so this call never makes it fully
        // opaque.
        val animationSpec = tween<Float>(durationMillis = 1300, easing = LinearEasing)
        return openQuoteAlpha.animateTo(0.6f, animationSpec);
    }
}
