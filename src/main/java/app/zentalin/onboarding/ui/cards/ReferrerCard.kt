/*
 * Draws the referrer step of onboarding: a card in the Referrer color around a pill-shaped list
 * that does not scroll. The list shows state.sourceElements and marks state.selectedSources as
 * chosen. Each change is sent back through onEvent as a SourceSelected event. The card keeps no
 * state itself, so the caller holds OnboardingUiState and applies the event.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.onboarding.ui.OnboardingCard
import app.zentalin.onboarding.ui.OnboardingPageCard
import app.zentalin.onboarding.ui.OnboardingUiEvent
import app.zentalin.onboarding.ui.OnboardingUiState
import app.zentalin.onboarding.ui.components.OnboardingListElement
import app.zentalin.onboarding.ui.components.OnboardingListElementShape
import app.zentalin.onboarding.ui.components.OnboardingListView

@Composable
fun OnboardingReferrerCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues
) {
    OnboardingPageCard(OnboardingCard.Referrer.color(), paddingValues, modifier) {
        // The callback is remembered with onEvent as its key, so the list gets a stable lambda
        // across recompositions. The list shakes while the continue error is shown.
        OnboardingListView(
            question = stringResource(R.string.onboarding_referrer_text),
            selectedButtons = state.selectedSources,
            onSelectedButtonsChange = remember(onEvent) {
                { onEvent(OnboardingUiEvent.SourceSelected(it.filterIsInstance<OnboardingListElement.Source>())) }
            },
            isShaking = state.showContinueError,
            shape = OnboardingListElementShape.Pill,
            buttons = state.sourceElements,
        ) { element, isSelected ->
            ComposableSingletonsReferrerCardKt.sourceItem(element as OnboardingListElement.Source, isSelected)
        }
    }
}
