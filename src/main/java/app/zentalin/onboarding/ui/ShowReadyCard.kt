/*
 * Reports the Ready card as shown, then clears the skip flag.
 */
package app.zentalin.onboarding.ui

import androidx.compose.runtime.MutableState

internal suspend fun showReadyCard(
    viewModel: OnboardingViewModel,
    skipNavAnimations: MutableState<Boolean>,
) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Ready))
    // Set only after the shown event has been handled.
    skipNavAnimations.value = false
}
