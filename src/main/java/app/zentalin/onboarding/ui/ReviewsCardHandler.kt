/*
 * Hands card events to the view model's event handler, unchanged.
 */
package app.zentalin.onboarding.ui

internal fun reviewsCardHandler(viewModel: OnboardingViewModel): (OnboardingUiEvent) -> Unit {
    return viewModel::handleUiEvent
}
