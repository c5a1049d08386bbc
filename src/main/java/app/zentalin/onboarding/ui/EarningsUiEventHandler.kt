/*
 * Returns the view model's event handler as a callback function reference.
 */
package app.zentalin.onboarding.ui

private fun earningsUiEventHandler(viewModel: OnboardingViewModel): (OnboardingUiEvent) -> Unit {
    return viewModel::handleUiEvent
}
