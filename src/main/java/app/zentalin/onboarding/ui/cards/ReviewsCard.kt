/*
 * Renders the reviews onboarding card, which cycles through uiState.reviews one at a time in an
 * endless loop. A single LaunchedEffect drives ten Animatables, an alpha and a vertical offset for
 * each of five elements: stars, opening quote, review text, author and closing quote. Each pass
 * launches the show helpers, waits a time based on the text length, launches the hide helpers,
 * advances the index, snaps every Animatable back to its start value and pauses briefly. The
 * layout reads those values only inside graphicsLayer blocks, and reads the current review through
 * derived state of the index.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.zentalin.R
import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingColumnContainer
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun OnboardingReviewsCard(
    uiState: OnboardingUiState,
    showNext: (OnboardingCard?) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues
) {
    // Position in uiState.reviews; the effect loop is its only writer, and it stays 0 while the
    // list is empty.
    var currentReviewIndex by remember { mutableIntStateOf(0) }
    val currentReview = remember {
        derivedStateOf {
            // getOrNull gives null for an empty list or an index out of range, and every reader
            // then falls back to an empty string.
            uiState.reviews.getOrNull(currentReviewIndex)
        }
    }

    // Every alpha starts at 0 and every offset at 20 pixels below the resting place, so nothing is
    // visible before the first show pass; the reset block further down must snap back to these
    // same values.
    val starsAlpha = remember { Animatable(0f) }
    val starsOffset = remember { Animatable(20f) }
    val openQuoteAlpha = remember { Animatable(0f) }
    val openQuoteOffset = remember { Animatable(20f) }
    val reviewAlpha = remember { Animatable(0f) }
    val reviewOffset = remember { Animatable(20f) }
    val authorAlpha = remember { Animatable(0f) }
    val authorOffset = remember { Animatable(20f) }
    val closeQuoteAlpha = remember { Animatable(0f) }
    val closeQuoteOffset = remember { Animatable(20f) }

    // Keyed on Unit, so the loop starts once per entry into composition and ends when the
    // coroutine is cancelled on leaving it.
    LaunchedEffect(Unit) {
        while (isActive) {
            // Show all the things
            async { starsAlpha.showStarsAlpha() }
            // The async children are never awaited, so all ten animations run at once and the loop
            // carries on straight away; the fixed delays alone set the pacing.
            async { starsOffset.showStarsOffset() }
            async { openQuoteAlpha.showOpenQuoteAlpha() }
            async { openQuoteOffset.showOpenQuoteOffset() }
            async { reviewAlpha.showReviewAlpha() }
            async { reviewOffset.showReviewOffset() }
            async { authorAlpha.showAuthorAlpha() }
            async { authorOffset.showAuthorOffset() }
            async { closeQuoteAlpha.showCloseQuoteAlpha() }
            async { closeQuoteOffset.showCloseQuoteOffset() }

            // Longer reviews stay visible longer
            delay((currentReview.value?.reviewText?.length ?: 0) * 40L + 1900L)

            // Hide all the things
            async { starsAlpha.hideStarsAlpha() }
            async { starsOffset.hideStarsOffset() }
            async { openQuoteAlpha.hideOpenQuoteAlpha() }
            async { openQuoteOffset.hideOpenQuoteOffset() }
            async { reviewAlpha.hideReviewAlpha() }
            async { reviewOffset.hideReviewOffset() }
            async { authorAlpha.hideAuthorAlpha() }
            async { authorOffset.hideAuthorOffset() }
            async { closeQuoteAlpha.hideCloseQuoteAlpha() }
            async { closeQuoteOffset.hideCloseQuoteOffset() }

            // Leaves 1700 ms for the hide animations before the index changes, so the new text
            // does not appear under a still-visible element.
            delay(1700L)

            // Set to the next review, if there is one.
            if (uiState.reviews.isNotEmpty()) {
                // Wraps around: with three reviews the index goes 0, 1, 2, 0.
                currentReviewIndex = (currentReviewIndex + 1) % uiState.reviews.size
            }

            // Reset all elements before the next review is shown.
            starsAlpha.snapTo(0f)
            // snapTo also cancels any animation still running on that Animatable, so a slow hide
            // cannot fight the reset.
            starsOffset.snapTo(20f)
            openQuoteAlpha.snapTo(0f)
            openQuoteOffset.snapTo(20f)
            reviewAlpha.snapTo(0f)
            reviewOffset.snapTo(20f)
            authorAlpha.snapTo(0f)
            authorOffset.snapTo(20f)
            closeQuoteAlpha.snapTo(0f)
            closeQuoteOffset.snapTo(20f)

            // Short pause with everything hidden before the next show pass starts.
            delay(200)
        }
    }

    OnboardingPageCard(
        color = OnboardingCard.Reviews.color(),
        contentPadding = contentPadding,
        modifier = modifier
    ) {
        OnboardingColumnContainer {
            // Spacer weights of 1, 1 and 2 split the leftover height, putting more free space
            // below the quote block than above the stars.
            Spacer(Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.icon_five_stars),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp)
                    .graphicsLayer {
                        // Reading the values inside graphicsLayer makes each animation frame
                        // update only the layer, with no recomposition of this card.
                        alpha = starsAlpha.value
                        translationY = starsOffset.value
                    },
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(Theme.colors.textWhite)
            )
            Spacer(Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.quotation_mark),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(start = 20.dp, bottom = 10.dp)
                    .size(30.dp)
                    .graphicsLayer {
                        alpha = openQuoteAlpha.value
                        translationY = openQuoteOffset.value
                    }
            )
            Text(
                text = currentReview.value?.reviewText ?: "",
                color = Theme.colors.textWhite,
                style = Theme.types.headline,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .graphicsLayer {
                        alpha = reviewAlpha.value
                        translationY = reviewOffset.value
                    }
            )

            Text(
                text = currentReview.value?.let { review -> "- ${review.name}" } ?: "",
                color = Theme.colors.textWhite,
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Theme.dimens.contentPadding,
                        vertical = Theme.dimens.tinyContentPadding
                    )
                    .graphicsLayer {
                        alpha = authorAlpha.value
                        translationY = authorOffset.value
                    }
            )

            Image(
                painter = painterResource(R.drawable.quotation_mark),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(end = Theme.dimens.contentPadding)
                    .size(30.dp)
                    .graphicsLayer {
                        alpha = closeQuoteAlpha.value
                        translationY = closeQuoteOffset.value
                        // The same quotation drawable is turned half a turn so it reads as the
                        // closing mark.
                        rotationZ = 180f
                    }
            )
            Spacer(Modifier.weight(2f))
        }

    }
}
