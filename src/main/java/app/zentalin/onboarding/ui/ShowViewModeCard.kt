/*
 * Tells the view model that the ViewMode card is now shown.
 */
package app.zentalin.onboarding.ui

internal suspend fun showViewModeCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.ViewMode))
}
