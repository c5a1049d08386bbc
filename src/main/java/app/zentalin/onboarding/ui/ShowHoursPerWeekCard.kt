/*
 * Tells the view model that the hours-per-week card was shown.
 */
package app.zentalin.onboarding.ui

private suspend fun showHoursPerWeekCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.HoursPerWeek))
}
