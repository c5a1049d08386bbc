/*
 * Draws the profession step of onboarding: a card in the Profession color around a pill-shaped
 * list that does not scroll. The list shows state.professionElements and marks
 * state.selectedProfessions as chosen. Each change is sent back through onEvent as a
 * ProfessionSelected event. The card holds no state of its own, so the caller owns
 * OnboardingUiState and applies the event.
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
fun OnboardingProfessionCard(
    state: OnboardingUiState,
    onEvent: (OnboardingUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues
) {
    OnboardingPageCard(OnboardingCard.Profession.color(), paddingValues, modifier) {
        // The callback is remembered with onEvent as its key, so the list gets the same lambda on
        // every recomposition until onEvent changes. The list shakes while the continue error is
        // shown.
        OnboardingListView(
            question = stringResource(R.string.onboarding_profession_text),
            selectedButtons = state.selectedProfessions,
            onSelectedButtonsChange = remember(onEvent) {
                { onEvent(OnboardingUiEvent.ProfessionSelected(it.filterIsInstance<OnboardingListElement.Profession>())) }
            },
            isShaking = state.showContinueError,
            shape = OnboardingListElementShape.Pill,
            buttons = state.professionElements,
        ) { element, isSelected ->
            ComposableSingletonsProfessionCardKt.professionItem(element as OnboardingListElement.Profession, isSelected)
        }
    }
}
