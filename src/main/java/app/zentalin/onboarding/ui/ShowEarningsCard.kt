/*
 * Reports to the view model that the earnings card appeared.
 */
package app.zentalin.onboarding.ui

private suspend fun showEarningsCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Earnings))
}
