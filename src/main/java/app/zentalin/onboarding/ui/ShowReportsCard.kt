/*
 * Tells the view model that the Reports card is now shown.
 */
package app.zentalin.onboarding.ui

internal suspend fun showReportsCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Reports))
}
