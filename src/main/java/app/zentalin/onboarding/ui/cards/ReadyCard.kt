/*
 * Shows the onboarding "ready" card, where a title stays hidden until a one-shot Rive animation
 * has played. When that animation finishes, the title fades in and slides up at the same time over
 * 1700 ms, and the card reports `ReadyAnimationDone` through `onEvent`. The two `Animatable`
 * values are the only state shared between the title and the animation callback.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.rive.runtime.kotlin.core.Loop
import app.zentalin.R
import app.zentalin.common.ui.components.RiveAnimationComposable
import app.zentalin.common.ui.theme.Theme
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiEvent
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingColumnContainer

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Composable
fun OnboardingReadyCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues
) {

    // This scope belongs to the composition, so the title animations stop if the card leaves the
    // screen.
    val scope = rememberCoroutineScope()

    // `remember` keeps both values across recompositions, so the title does not reset to hidden.
    // It starts fully transparent and 20 pixels below its final place.
    val welcomeAlpha = remember { Animatable(0f) }
    val welcomeOffset = remember { Animatable(20f) }

    OnboardingPageCard(
        color = OnboardingCard.Ready.color(),
        contentPadding = contentPadding,
        modifier = modifier
    ) {

        OnboardingColumnContainer {

            // The weights 1 and 2 split the free height, putting one third above the content and
            // two thirds below it.
            Spacer(Modifier.weight(1f))

            Text(
                text = stringResource(id = R.string.onboarding_all_set) + " \uD83C\uDF89",
                modifier = Modifier
                    .graphicsLayer {
                        // These values are read inside the layer block, so each animation frame
                        // only updates the layer and does not recompose the `Text`.
                        alpha = welcomeAlpha.value
                        translationY = welcomeOffset.value
                    },
                color = Theme.colors.textWhite,
                fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold
            )

            RiveAnimationComposable(
                riveResId = R.raw.onboarding_success,
                modifier = Modifier.size(300.dp),
                loop = Loop.ONESHOT,
                onAnimationFinished = {
                    // Fade and slide the title in once the animation has played
                    scope.launch {
                        // Both `async` blocks run at once inside one `launch`, so the fade and the
                        // slide finish together.
                        async {
                            welcomeAlpha.animateTo(
                                1f,
                                animationSpec = tween(
                                    durationMillis = 1700
                                )
                            )
                        }
                        async {
                            welcomeOffset.animateTo(
                                0f,
                                animationSpec = tween(durationMillis = 1700)
                            )
                        }
                    }
                    onEvent(OnboardingUiEvent.ReadyAnimationDone)
                }
            )

            Spacer(Modifier.weight(2f))

        }
    }
}
