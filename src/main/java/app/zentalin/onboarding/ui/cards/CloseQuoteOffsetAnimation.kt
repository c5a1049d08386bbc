/*
 * Moves a closing-quote offset Animatable to -40 over a linear 1700 ms tween, wrapped as a suspend
 * function that takes a CoroutineScope.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Its duration and target match AuthorOffsetAnimation, so both slide together when started at
 * once.
 */
internal class CloseQuoteOffsetAnimation(private val closeQuoteOffset: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        // The target is absolute, not relative: from an offset of -10 the value travels 30 units
        // and reaches -25 at 850 ms.
        val animationSpec = tween<Float>(durationMillis = 1700, easing = LinearEasing)
        return closeQuoteOffset.animateTo(-40.0f, animationSpec);
    }
}
