/*
 * Fills a box with an animated diagonal gradient that acts as a loading placeholder. A repeating
 * animation moves the gradient's end point from the origin out along the diagonal, and the brush
 * is rebuilt on each recomposition that reads the new value.
 */
package app.zentalin.common.ui.components

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import app.zentalin.common.ui.theme.Theme

@Composable
fun SkeletonLoadingBox(modifier: Modifier = Modifier) {
	Box(
		modifier = modifier.background(skeletonLoadingBrush()),
	)
}

@Composable
private fun skeletonLoadingBrush(
	targetValue: Float = 1400f,
	durationMillis: Int = 1500,
	easing: Easing = FastOutSlowInEasing
): Brush {
	val backgroundLoading = Theme.colors.backgroundLoading

	// The one lower-alpha stop among the 0.9 stops is the lighter band that travels along the
	// gradient.
	val shimmerColors = listOf(
		backgroundLoading.copy(alpha = 0.9f),
		backgroundLoading.copy(alpha = 0.9f),
		backgroundLoading.copy(alpha = 0.4f),
		backgroundLoading.copy(alpha = 0.9f),
	)

	val transition = rememberInfiniteTransition(label = "transition")

	// With the defaults, the value rises from 0 to 1400 over 1500 ms and then jumps back to 0,
	// because infiniteRepeatable restarts by default.
	val translateAnimation = transition.animateFloat(
		initialValue = 0f,
		targetValue = targetValue,
		animationSpec = infiniteRepeatable(
			animation = tween(
				durationMillis = durationMillis,
				easing = easing,
			),
		),
		label = "Shimmer animation",
	)

	// At a value of 700, the gradient spans from (0,0) to (700,700), and pixels past that point
	// take the last stop's color. Reading the value here makes the caller recompose on every
	// animation frame.
	return Brush.linearGradient(
		colors = shimmerColors,
		start = Offset.Zero,
		end = Offset(
			x = translateAnimation.value,
			y = translateAnimation.value,
		),
	)
}
