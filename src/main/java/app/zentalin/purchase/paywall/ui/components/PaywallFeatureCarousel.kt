/*
 * Shows a paywall card with an auto-advancing carousel of feature animations above a caption area.
 * PaywallFeatureCarousel keeps the target page in destinationPage and the paused flag in pause; a
 * LaunchedEffect scrolls the pager whenever destinationPage changes. Each page's FeaturePagerItem
 * plays a one-shot Rive animation and reports start and stop; a stop schedules the next page, and
 * after the last entry the carousel pauses and returns to page 0. While paused, a play button and
 * the full feature list show; otherwise the current feature's caption and dot indicators show.
 */
package app.zentalin.purchase.paywall.ui.components

import android.view.View
import androidx.annotation.RawRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.rive.runtime.kotlin.RiveAnimationView
import app.rive.runtime.kotlin.core.Loop
import app.rive.runtime.kotlin.core.PlayableInstance
import app.zentalin.R
import app.zentalin.common.ui.compose.cardBorderStroke
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Drives the carousel through destinationPage: -1 means "no pending scroll", and any index of zero
 * or more is scrolled to, whether set by an animation finishing or by a dot tap.
 */
@Composable
fun PaywallFeatureCarousel(modifier: Modifier = Modifier) {
    // Every lookup below matches pages by pageIndex, not by list position, so each entry's
    // pageIndex must fall within the pager's page range.
    val entries = CarouselFeature.entries
    val scope = rememberCoroutineScope()

    val borderStroke = cardBorderStroke()
    Card(
        modifier = modifier,
        shape = Theme.shapes.bigCardShape,
        border = borderStroke
    ) {
        Column {
            // Pager
            var destinationPage by remember { mutableIntStateOf(0) }
            // The page count is fixed here rather than taken from entries.size, so it must be kept
            // equal to the number of entries.
            val pagerState = rememberPagerState(
                pageCount = { 4 }
            )
            // When true, swiping is disabled, the play overlay and full feature list appear, and
            // FeaturePagerItem holds back playback.
            var pause by remember { mutableStateOf(false) }
            // Keyed on destinationPage, so the scroll reruns only when the value changes;
            // resetting to -1 in between lets the same page be requested again.
            LaunchedEffect(key1 = destinationPage) {
                // Skips the -1 sentinel written by onAnimationStart.
                if (destinationPage >= 0)
                    try {
                        pagerState.animateScrollToPage(
                            page = destinationPage,
                            animationSpec = spring(stiffness = Spring.StiffnessLow)
                        )
                    } catch (e: IllegalArgumentException) {
                        // A failed scroll is logged instead of crashing the paywall.
                        Log.e(e)
                    }
            }
            Box {
                HorizontalPager(
                    state = pagerState,
                    userScrollEnabled = !pause
                ) { page ->
                    val feature: CarouselFeature? = entries.find { it.pageIndex == page }
                    // A page with no matching entry still renders, using this fallback animation.
                    val animRes = feature?.animRaw ?: R.raw.export
                    // The finished callback is remembered against pagerState, scope and entries so
                    // the Rive listener's lambda stays stable across page recompositions.
                    FeaturePagerItem(
                        animRes = animRes,
                        onAnimationStart = {
                            destinationPage = -1
                        },
                        onAnimationFinished = remember(pagerState, scope, entries) {
                            {
                                // Snapshot of the page taken when the animation stops, to tell
                                // after the wait whether the user moved meanwhile.
                                val pageBeforeWait: Int = pagerState.currentPage
                                scope.launch {
                                    delay(1200)
                                    // If the user swiped or tapped a dot during the 1200 ms wait,
                                    // auto-advance is dropped for this stop.
                                    if (pageBeforeWait != pagerState.currentPage) return@launch
                                    // With entries at pageIndex 0 to 3: stopping on page 1 sets
                                    // destination 2; stopping on page 3 pauses and sets
                                    // destination 0.
                                    if (pagerState.currentPage != entries.last().pageIndex) {
                                        destinationPage = (pagerState.currentPage + 1)
                                            .coerceIn(0, maximumValue = entries.last().pageIndex)
                                    } else {
                                        // Pausing first means page 0's animation does not start on
                                        // its own once the scroll back completes.
                                        pause = true
                                        destinationPage = 0
                                    }
                                }
                            }
                        },
                        paused = pause
                    )
                }
                // Tapping the play button clears pause, which lets FeaturePagerItem's update block
                // start playback again.
                if (pause) {
                    Image(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .clickable(
                                role = Role.Button,
                                onClick = {
                                    pause = false
                                }
                            ),
                        painter = painterResource(R.drawable.icon_play_button),
                        contentDescription = "Play",
                    )
                }
            }
            // Carousel Indicator
            Box(
                modifier = Modifier
                    .background(color = Theme.colors.backgroundCard)
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
            ) {
                // Always same height
                Box(
                    modifier = Modifier
                        .padding(16.dp)
                        .padding(end = 16.dp)
                ) {
                    // The full list fades in only while paused.
                    val textAlpha: Float by animateFloatAsState(
                        if (pause) 1f else 0f, tween()
                    )
                    // Always laid out, even at zero alpha, so the caption area keeps the height of
                    // the full list and does not jump between paused and playing.
                    Column(
                        modifier = Modifier.alpha(textAlpha),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        for (feature in entries) {
                            FeatureText(feature)
                        }
                    }
                    // The fully qualified name avoids the ColumnScope overload of
                    // AnimatedVisibility, which would be chosen inside this Box's Column parent.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = !pause,
                        enter = fadeIn(animationSpec = tween()),
                        exit = fadeOut(animationSpec = tween())
                    ) {
                        // requireNotNull throws if the current page has no entry with that
                        // pageIndex, unlike the pager's fallback animation.
                        Crossfade(
                            targetState = pagerState.currentPage,
                            animationSpec = tween()
                        ) { targetPage ->
                            val feature = requireNotNull(entries.find { it.pageIndex == targetPage })
                            BigFeatureText(feature, Modifier.fillMaxHeight())
                        }
                    }
                }
                // Dots overlay the top of the caption area and hide while paused.
                androidx.compose.animation.AnimatedVisibility(
                    modifier = Modifier.align(Alignment.TopCenter),
                    visible = !pause,
                    enter = fadeIn(animationSpec = tween()),
                    exit = fadeOut(animationSpec = tween())
                ) {
                    Row {
                        for (feature in entries) {
                            // The dot for the current page fades to full opacity and the others to
                            // 0.3.
                            val alpha: Float by animateFloatAsState(
                                if (feature.pageIndex == pagerState.currentPage) 1.0f
                                else 0.3f,
                                tween()
                            )
                            Box(
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .clickable(
                                        role = Role.Button,
                                        onClick = remember(feature.ordinal) {
                                            {
                                                // Jumps straight to that page; the effect animates
                                                // the scroll with a low-stiffness spring.
                                                destinationPage = feature.pageIndex
                                            }
                                        }
                                    )
                                    .padding(4.dp)
                                    .clip(CircleShape)
                                    .alpha(alpha)
                                    .background(Theme.colors.textSecondary)
                                    .size(8.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Large caption for one feature: a check icon with a single-line, ellipsized title, and the
 * description beneath it.
 */
@Composable
private fun BigFeatureText(feature: CarouselFeature, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.paywall_check),
                contentDescription = null
            )
            Text(
                text = stringResource(feature.textRes),
                style = Theme.types.title,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
        // The 12 dp part of the start padding equals the row's gap after the check icon.
        Text(
            text = stringResource(feature.descriptionRes),
            modifier = Modifier.padding(
                start = 19.dp + 12.dp,
                top = 6.dp
            )
        )
    }
}

/**
 * Hosts one Rive animation view in a fixed aspect ratio, playing it once unless paused and
 * forwarding its start and stop events to the callbacks.
 */
@Composable
private fun FeaturePagerItem(
    @RawRes animRes: Int,
    onAnimationStart: () -> Unit,
    onAnimationFinished: () -> Unit,
    paused: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    @Suppress("KotlinConstantConditions")
    val inspectionMode = LocalInspectionMode.current

    // A plain local, not Compose state, captured by both the factory and update lambdas; it tells
    // update that the factory has already started playback, so no second play is issued.
    var firstLoad = remember { false }
    // Previews cannot create the Rive view, so an empty box with the same aspect ratio stands in
    // to keep layout sizes equal.
    if (inspectionMode) {
        Box(modifier = modifier.aspectRatio(2.3225806f))
    } else {
        // If creating or configuring the Rive view throws, a blank View is shown instead and
        // update skips it.
        AndroidView(
            factory = { _ ->
                runCatching {
                    RiveAnimationView(context).apply {
                        // Autoplay is off so playback starts only when not paused.
                        setRiveResource(animRes, autoplay = false, loop = Loop.ONESHOT)
                        // The first play happens inside the factory when the carousel is not
                        // paused.
                        if (!paused) {
                            play(Loop.ONESHOT)
                            firstLoad = true
                        }
                        // notifyPlay maps to onAnimationStart and notifyStop to
                        // onAnimationFinished, which drive the carousel's page advance.
                        registerListener(object : DefaultRiveAnimationListener() {
                            override fun notifyPlay(animation: PlayableInstance) {
                                onAnimationStart()
                            }

                            override fun notifyStop(animation: PlayableInstance) {
                                onAnimationFinished()
                            }
                        })
                    }
                }.getOrElse { View(context) }
            },
            modifier = Modifier.aspectRatio(2.3225806f),
            update = { view ->
                if (view !is RiveAnimationView) return@AndroidView
                if (!paused && !view.isPlaying && !firstLoad) {
                    // Restarts the one-shot animation when an update runs while it is not paused
                    // and not playing, such as after the play button clears pause.
                    view.play(Loop.ONESHOT)
                }
            }
        )
    }
}

/**
 * Compact row for the paused feature list: check icon plus a single-line, ellipsized title in
 * normal style.
 */
@Composable
private fun FeatureText(feature: CarouselFeature, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.paywall_check),
            contentDescription = null
        )
        Text(
            text = stringResource(feature.textRes),
            style = Theme.types.normal,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
