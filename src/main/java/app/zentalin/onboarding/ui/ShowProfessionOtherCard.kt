/*
 * Tells the view model that the ProfessionOther card is shown.
 */
package app.zentalin.onboarding.ui

internal suspend fun showProfessionOtherCard(viewModel: OnboardingViewModel) {
    viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.ProfessionOther))
}
