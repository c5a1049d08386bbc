/*
 * Shows a paywall card that cycles through four feature animations in a horizontal pager, above a
 * checklist of the same four features. Each page plays its Rive animation once. When the animation
 * stops, the page's callback writes the next index into pagerIndex, and a LaunchedEffect keyed on
 * that index scrolls the pager there. A shared isPaused flag disables swiping, keeps animations
 * from being started, removes the bold highlight in the list and shows a play button that clears
 * it.
 */
package app.zentalin.purchases.paywall.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.rive.runtime.kotlin.RiveAnimationView
import app.rive.runtime.kotlin.core.Loop
import app.rive.runtime.kotlin.core.PlayableInstance
import app.zentalin.R
import app.zentalin.purchases.paywall.ui.getPaywallBorder
import app.zentalin.ui.theme.Theme

@Composable
fun PaywallFeatureCarousel(modifier: Modifier = Modifier) {
    // Each entry's pageIndex must equal its position in the list, because pages look up
    // features[page] and the checklist compares pageIndex against pagerState.currentPage.
    val features = listOf(
        CarouselFeature(0, R.raw.export, stringResource(R.string.paywall_carousel_calendar_export)),
        CarouselFeature(1, R.raw.events, stringResource(R.string.paywall_carousel_calendar_events)),
        CarouselFeature(2, R.raw.pdfs, stringResource(R.string.paywall_carousel_pdf_export)),
        CarouselFeature(3, R.raw.noads, stringResource(R.string.paywall_carousel_no_ads)),
    )

    Card(modifier = modifier, border = getPaywallBorder(0.5.dp)) {
        Column {
            // Holds the page the carousel should show next. Only animation completion writes it,
            // and it is kept apart from the pager's own currentPage.
            val pagerIndex = remember { mutableIntStateOf(0) }
            // The page count is fixed at 4 and must match features.size, or features[page] would
            // go out of range.
            val pagerState = rememberPagerState { 4 }
            // Reading intValue here makes the composable recompose when a finished animation
            // changes it, which relaunches the LaunchedEffect with the new key.
            val currentIndex = pagerIndex.intValue
            val isPaused = remember { mutableStateOf(false) }

            // Scrolls the pager whenever the selected index changes
            LaunchedEffect(currentIndex) { pagerState.animateScrollToPage(pagerIndex.intValue) }

            Box(contentAlignment = Alignment.TopStart) {
                HorizontalPager(pagerState, userScrollEnabled = !isPaused.value) { page ->
                    val feature = features[page]
                    // A page is paused unless it is the pager's current page and the carousel
                    // isn't paused, so off-screen pages stay idle. On finish the index wraps:
                    // after the last page, (3 + 1) % 4 = 0 goes back to the first.
                    FeaturePagerItem(
                        id = feature.animation,
                        onAnimationStart = {},
                        onAnimationFinished = { pagerIndex.intValue = (page + 1) % features.size },
                        isPaused = isPaused.value || pagerState.currentPage != page,
                    )
                }

                // Play button shown while paused; tapping it resumes the carousel
                if (isPaused.value) {
                    // Centred over the pager. Clearing isPaused re-enables swiping and lets the
                    // current page's update block start its animation.
                    Image(
                        painter = painterResource(id = R.drawable.ic_play_button),
                        contentDescription = "Play",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .clickable(role = Role.Button, onClick = {
                                isPaused.value = false
                            }))
                }
            }

            Column(
                modifier = Modifier
                    .background(Theme.colors.backgroundCard)
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Every feature gets a check row, and only the row matching the current page is
                // emphasised.
                features.forEach { feature ->
                    FeatureText(
                        text = feature.text,
                        pageIndex = feature.pageIndex,
                        selectedIndex = pagerState.currentPage,
                        isPaused = isPaused.value,
                    )
                }
            }
        }
    }
}

@Composable
internal fun FeaturePagerItem(
    id: Int,
    onAnimationStart: () -> Unit,
    onAnimationFinished: () -> Unit,
    isPaused: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val isInPreview = LocalInspectionMode.current
    // Set when the animation was already started while creating the view
    var hasStarted = remember { false }

    if (isInPreview) {
        // Inspection mode can't host the Rive view, so an empty box with the same aspect ratio
        // keeps the preview layout the same size.
        Box(modifier = modifier.aspectRatio(2.3225806f))
    } else {
        AndroidView(
            factory = {
                RiveAnimationView(context).apply {
                    // Autoplay is off, so playback starts only when the page is not paused, either
                    // right here or later in update.
                    setRiveResource(id, autoplay = false, loop = Loop.ONESHOT)
                    if (!isPaused) {
                        play(Loop.ONESHOT)
                        hasStarted = true
                    }
                    // With ONESHOT looping, notifyStop fires when the single pass ends, and that
                    // is what advances the carousel.
                    registerListener(
                        object : PaywallRiveAnimationListener() {
                            override fun notifyPlay(animation: PlayableInstance) {
                                onAnimationStart()
                            }

                            override fun notifyStop(animation: PlayableInstance) {
                                onAnimationFinished()
                            }
                        })
                }
            },
            update = {
                if (!isPaused && !it.isPlaying && !hasStarted) {
                    // Update runs again on recomposition with the latest isPaused, so a page
                    // created while off-screen or paused is started once it becomes active. Views
                    // that are already playing, or that the factory started, are skipped.
                    it.play(Loop.ONESHOT)
                }
            },
            modifier = Modifier.aspectRatio(2.3225806f),
        )
    }
}

@Composable
private fun FeatureText(
    text: String,
    pageIndex: Int,
    selectedIndex: Int,
    isPaused: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The null content description marks the check icon as decorative for accessibility, since
        // the text beside it carries the meaning.
        Image(painterResource(R.drawable.paywall_check), null)
        // Bold marks the page now on screen, and while paused every line uses normal weight. The
        // single line with an ellipsis keeps long strings from wrapping the row.
        Text(
            text = text,
            fontWeight =
                when {
                    (pageIndex == selectedIndex && !isPaused) -> FontWeight.Bold
                    else -> FontWeight.Normal
                },
            style = Theme.types.normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
