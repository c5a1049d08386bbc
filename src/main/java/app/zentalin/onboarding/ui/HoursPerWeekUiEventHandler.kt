/*
 * Hands out the view model's event handler as a callback.
 */
package app.zentalin.onboarding.ui

private fun hoursPerWeekUiEventHandler(viewModel: OnboardingViewModel): (OnboardingUiEvent) -> Unit {
    return viewModel::handleUiEvent
}
