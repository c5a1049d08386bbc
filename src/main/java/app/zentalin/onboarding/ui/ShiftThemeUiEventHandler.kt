/*
 * Exposes the view model's event handler as a plain function reference.
 */
package app.zentalin.onboarding.ui

private fun shiftThemeUiEventHandler(viewModel: OnboardingViewModel): (OnboardingUiEvent) -> Unit {
    return viewModel::handleUiEvent
}
