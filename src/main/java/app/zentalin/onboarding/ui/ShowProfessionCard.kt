/*
 * Tells the view model that the Profession card is now shown.
 */
package app.zentalin.onboarding.ui

internal suspend fun showProfessionCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Profession))
}
