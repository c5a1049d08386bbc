/*
 * Reports to the view model that the shift theme card appeared.
 */
package app.zentalin.onboarding.ui

private suspend fun showShiftThemeCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.ShiftTheme))
}
