/*
 * Tells the view model that the Reviews card is now shown.
 */
package app.zentalin.onboarding.ui

internal suspend fun showReviewsCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Reviews))
}
