/*
 * Shows one onboarding card: a Rive book animation above a centred intro headline that fades in
 * and rises into place on first display. Two remembered Animatables hold the headline's opacity
 * and vertical shift. A LaunchedEffect drives both to their resting values over the same duration,
 * and the Text's graphics layer reads them on each frame. Weighted spacers place the animation and
 * text within the card's column.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.zentalin.R
import app.zentalin.common.ui.components.RiveAnimationComposable
import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.components.OnboardingColumnContainer
import kotlinx.coroutines.async

@Composable
fun OnboardingTakeAMomentCard(
    modifier: Modifier = Modifier,
    values: PaddingValues,
) {
    // Animation states for the title
    val titleAlpha = remember { Animatable(0f) }
    // Feeds translationY, so the unit is pixels: the text starts 30 px below its resting position
    // and settles at 0.
    val titleOffset = remember { Animatable(30f) }

    // Fade in and slide up the title in parallel
    LaunchedEffect(Unit) {
        // Both animations are child coroutines of the effect's scope, so they run side by side and
        // are cancelled if the card leaves composition; re-entering it restarts them from 0 and
        // 30.
        async {
            titleAlpha.animateTo(1f, animationSpec = tween(1700))
        }
        async {
            titleOffset.animateTo(0f, animationSpec = tween(1700))
        }
    }

    OnboardingPageCard(
        color = OnboardingCard.TakeAMoment.color(),
        contentPadding = values,
        modifier = modifier
    ) {
        OnboardingColumnContainer {
            // Spacers take the leftover main-axis space in a 1:2:2 ratio, so the animation sits in
            // the upper part rather than centred.
            Box(Modifier.weight(1f))
            RiveAnimationComposable(
                riveResId = R.raw.onboarding_book_no_mesh,
                modifier = Modifier
                    .widthIn(max = 400.dp)
                    .aspectRatio(1.79f)
            )
            Box(Modifier.weight(2f))
            Text(
                text = stringResource(R.string.onboarding_intro_text),
                color = Theme.colors.textWhite,
                style = Theme.types.headline,
                fontSize = 21.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .padding(horizontal = Theme.dimens.contentPadding)
                    .graphicsLayer {
                        // Reading the values inside the graphicsLayer block updates the layer
                        // every frame without recomposing the Text.
                        translationY = titleOffset.value
                        alpha = titleAlpha.value
                    }
            )
            Box(Modifier.weight(2f))
        }
    }
}
