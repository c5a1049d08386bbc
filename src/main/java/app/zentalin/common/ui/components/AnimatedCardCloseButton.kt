/*
 * Shows a Close button that closes the enclosing bottom sheet and slides up into place on first
 * composition. The start offset is the button height plus the footer padding, converted to pixels
 * and held in an Animatable. An effect waits 200 ms, then animates that offset to zero, and the
 * graphics layer reads it as the vertical translation. In inspection mode the offset starts at
 * zero, so previews show the button at rest.
 */
package app.zentalin.common.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.components.bars.getFooterPadding
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.theme.Theme
import app.zentalin.purchase.paywall.ui.maxCardWidth
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun AnimatedCardCloseButton() {

    val closeBottomSheet   = LocalCloseBottomSheet.current
    val isPreview          = LocalInspectionMode.current
    val buttonHeight       = dimensionResource(id = R.dimen.button_height)
    val footerPadding      = getFooterPadding()
    // Despite the name this is a Dp value. It is remembered with no keys, so later changes to
    // height or padding do not move the start point. For example, a 48 dp button with 16 dp
    // padding starts 64 dp below its resting place.
    val animatedLayerPx    = remember { if (isPreview) 0.dp else (buttonHeight + footerPadding) }
    val animatedLayerPxPx  = with(LocalDensity.current) { animatedLayerPx.toPx() }
    // Holds pixels, the unit translationY expects, so a value of 0f is the resting position.
    val animatedOffset     = remember { Animatable(animatedLayerPxPx) }

    // Slide the button up from below the footer after a short delay
    LaunchedEffect(Unit) {
        delay(200)
        launch {
            animatedOffset.animateTo(
                targetValue = 0f
            )
        }
    }

    ActionButton(
        text = stringResource(R.string.Close),
        modifier = Modifier
            .footerNavigationBarsPadding()
            .maxCardWidth()
            .graphicsLayer {
                // The value is read inside the layer block, so the slide shifts only how the
                // button is drawn, not its measured layout.
                translationY = animatedOffset.value
            },
        containerColor = Theme.colors.buttonNegative,
        contentColor = Theme.colors.textPrimary,
        onClick = closeBottomSheet
    )
}
