/*
 * Tells the view model that the TakeAMoment card is now shown.
 */
package app.zentalin.onboarding.ui

internal suspend fun showTakeAMomentCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.TakeAMoment))
}
