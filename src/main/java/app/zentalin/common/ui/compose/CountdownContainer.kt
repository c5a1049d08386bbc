/*
 * Shows a live countdown to a wall-clock target, with each character sliding vertically when it
 * changes. A remembered state holds the milliseconds left; a coroutine tied to the target
 * refreshes it about once a second and calls onExpired on reaching zero. The text is rebuilt only
 * when that state changes.
 */
package app.zentalin.common.ui.compose

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import kotlinx.coroutines.delay

@Composable
fun CountdownContainer(
    targetTimeMillis: Long,
    onExpired: () -> Unit,
    content: @Composable (String) -> Unit
) {
    var remainingTime = remember(targetTimeMillis) {
        mutableLongStateOf(targetTimeMillis - System.currentTimeMillis())
    }

    // A target already in the past never enters the loop, so onExpired is then not called.
    LaunchedEffect(targetTimeMillis) {
        while (remainingTime.longValue > 0) {
            delay(1000L)
            remainingTime.longValue = targetTimeMillis - System.currentTimeMillis()
            if (remainingTime.longValue <= 0L) onExpired()
        }
    }

    // Example: 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1 second, shown as "1d 01h 01m
    // 01s"; leading zero units are dropped, and under one second gives an empty string.
    val text = remember(remainingTime.longValue) {
        val days = remainingTime.longValue / 86_400_000L
        val hours = (remainingTime.longValue / 3_600_000L) % 24L
        val minutes = (remainingTime.longValue / 60_000L) % 60L
        val seconds = (remainingTime.longValue / 1_000L) % 60L

        when {
            days > 0L -> "%dd %02dh %02dm %02ds".format(days, hours, minutes, seconds)
            hours > 0L -> "%02dh %02dm %02ds".format(hours, minutes, seconds)
            minutes > 0L -> "%02dm %02ds".format(minutes, seconds)
            seconds > 0L -> "%02ds".format(seconds)
            else -> ""
        }
    }

    Row(
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
    ) {
        text.forEach { char ->
            val transitionSpec: AnimatedContentTransitionScope<Char>.() -> ContentTransform = remember {
                { slideInVertically { -it } togetherWith slideOutVertically { it } }
            }
            // Each character animates on its own, so only changed characters slide: the new one in
            // from above, the old one out below.
            AnimatedContent(targetState = char, transitionSpec = transitionSpec) { targetChar ->
                content(targetChar.toString())
            }
        }
    }
}
