/*
 * Draws a loading placeholder box filled with a shimmering gradient. The gradient's end point is
 * driven by an endlessly repeating float animation, so the brush is rebuilt as the value changes.
 * The box has no content of its own, so its size comes from the caller's modifier and the parent's
 * constraints.
 */
package app.zentalin.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.animation.core.animateFloat

import app.zentalin.ui.theme.Theme

@Composable
fun SkeletonLoadingBox(modifier: Modifier = Modifier) =
    Box(modifier.background(skeletonLoadingBrush()))

/**
 * Shimmer brush for loading placeholders: a gradient whose end point moves
 * diagonally from the origin to [targetValue], repeating forever.
 */
@Composable
private fun skeletonLoadingBrush(
    targetValue: Float = 1400f,
    durationMillis: Int = 1500,
    easing: Easing = FastOutSlowInEasing,
): Brush {
    val baseHighlight = Theme.colors.backgroundLoading

    // Four evenly spaced stops put the dimmer 0.4 band at two thirds of the gradient length; for
    // example, when the end point is at (900, 900), the dim band lies near (600, 600).
    val colors = listOf(
        baseHighlight.copy(alpha = .9f),
        baseHighlight.copy(alpha = .9f),
        baseHighlight.copy(alpha = .4f),
        baseHighlight.copy(alpha = .9f),
    )

    val shimmer = rememberInfiniteTransition(label = "transition")

    // The value runs from 0 to 1400 over 1500 ms and then restarts from 0, since
    // infiniteRepeatable restarts by default.
    val translateAnim = shimmer.animateFloat(
        initialValue = 0f,
        targetValue = targetValue,
        animationSpec = infiniteRepeatable(tween(durationMillis, easing = easing)),
        label = "Shimmer animation",
    )

    return Brush.linearGradient(
        colors = colors,
        start = Offset.Zero,
        end = Offset(translateAnim.value, translateAnim.value),
    )
}
