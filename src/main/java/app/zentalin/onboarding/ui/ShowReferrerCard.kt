/*
 * Tells the view model that the Referrer card is now shown.
 */
package app.zentalin.onboarding.ui

internal suspend fun showReferrerCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Referrer))
}
