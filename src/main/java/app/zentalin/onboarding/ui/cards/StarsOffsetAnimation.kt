/*
 * Shifts a stars offset Animatable to -20 over a linear 1200 ms tween, the shortest duration of
 * these animations, as a suspend function object.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Awaiting it returns once the offset lands at -20, or throws a CancellationException if another
 * animation interrupts the Animatable.
 */
internal class StarsOffsetAnimation(private val starsOffset: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        // From 0, linear easing gives -10 at 600 ms and -20 at 1200 ms.
        val animationSpec = tween<Float>(durationMillis = 1200, easing = LinearEasing)
        return starsOffset.animateTo(-20.0f, animationSpec);
    }
}
