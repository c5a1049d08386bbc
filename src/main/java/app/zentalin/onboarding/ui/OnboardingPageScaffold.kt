package app.zentalin.onboarding.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.animatedButtonColorAsState
import app.zentalin.common.ui.components.bars.FooterContainer
import app.zentalin.common.ui.components.bars.NavigationHeader
import app.zentalin.common.ui.compose.dropShadow
import app.zentalin.common.ui.compose.isPortrait
import app.zentalin.common.ui.compose.isTablet
import app.zentalin.common.ui.compose.tableWidth
import app.zentalin.common.ui.theme.Theme

/**
 * Shows a card centred in the available space, at most 650dp wide and, only on tablets held in
 * portrait, at most 1000dp tall. The card colour is provided through LocalOnboardingCardColor so
 * that nested content can read the same colour.
 */
@Composable
fun OnboardingPageCard(color: Color, contentPadding: PaddingValues, modifier: Modifier = Modifier, contents: @Composable () -> Unit) {
    CompositionLocalProvider(LocalOnboardingCardColor provides color) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Dp.Unspecified leaves heightIn without an upper bound, so phones and landscape
            // screens fill the whole height.
            val maxHeight = if (isTablet() && isPortrait()) 1000.dp else Dp.Unspecified
            // Modifier order matters here. The size caps come before the paddings, so the paddings
            // eat into the capped area. The shadow comes before the clip, so the shadow is drawn
            // outside the card shape instead of being clipped away. The background comes after the
            // clip, so it takes the shape.
            Box(modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = 650.dp)
                .heightIn(max = maxHeight)
                .fillMaxSize()
                .padding(contentPadding)
                .padding(horizontal = Theme.dimens.contentPadding, vertical = 0.dp)
                .padding(bottom = Theme.dimens.contentPadding)
                .dropShadow(Shadow(radius = 17.dp, color = Color.Black, alpha = 0.2f), Theme.shapes.bigCardShape)
                .clip(Theme.shapes.bigCardShape)
                .background(color)
                .drawWithContent {
                    // The content is drawn first and the gradient rectangle over it. The 0.03 and
                    // 0.97 stops give fades of 3% at each end, so a card 600px tall gets 18px
                    // fades at top and bottom.
                    drawContent()
                    // Fade the content into the card color at the top and bottom edges
                    drawRect(
                            brush = Brush.verticalGradient(0f to color, 0.03f to Color.Transparent, 0.97f to Color.Transparent, 1f to color)
                    )
                }) {
                // The contents are laid out inside the clipped, padded card and sit under the edge
                // gradient.
                contents()
            }
        }
    }
}

/**
 * Lays out a progress bar in the top bar and a Continue button in the bottom bar over the
 * secondary background. The page body goes in between.
 */
@Composable
fun OnboardingPageScaffold(
    modifier: Modifier = Modifier,
    onContinue: () -> Unit,
    continueEnabled: Boolean,
    color: Color,
    progress: Float,
    contents: @Composable (contentPadding: PaddingValues) -> Unit
) {
    // Scaffold measures both bars and passes the remaining insets to contents.
    Scaffold(
        modifier = modifier,
        topBar = {
            NavigationHeader(
                    content = {
                        val progressAnimated by animateFloatAsState(targetValue = progress, animationSpec = tween())
                        Crossfade(targetState = color, animationSpec = tween()) {
                            // Crossfade renders one indicator per colour while a colour change is
                            // in progress. Each indicator reads the same animated progress, so a
                            // step from 0.2 to 0.4 tweens smoothly even while the colour fades.
                            LinearProgressIndicator(
                                    progress = { progressAnimated },
                                    color = it,
                                    trackColor = Theme.colors.buttonNegative,
                                    gapSize = 0.dp,
                                    drawStopIndicator = {},
                                    modifier = Modifier
                                        .tableWidth()
                                        .padding(horizontal = Theme.dimens.smallContentPadding)
                            )
                        }
                    },
                    backgroundColor = Color.Transparent

            )
        },
        bottomBar = {
            FooterContainer {
                // One fixed alpha is used for both colour calls below, so the background and the
                // text dim together when continueEnabled is false.
                val disabledAlpha = remember { 0.3f }
                ActionButton(
                        containerColor = animatedButtonColorAsState(Theme.colors.buttonNegative, continueEnabled, disabledAlpha).value,
                        contentColor = animatedButtonColorAsState(Theme.colors.textPrimary, continueEnabled, disabledAlpha).value,
                        onClick = onContinue,
                        text = stringResource(R.string.Continue),
                )
            }
        },
        containerColor = Theme.colors.backgroundSecondary
    ) {
        // The Scaffold's inner padding goes to contents, which can hand it to OnboardingPageCard
        // as contentPadding so that the card clears both bars.
        contents(it)
    }
}
