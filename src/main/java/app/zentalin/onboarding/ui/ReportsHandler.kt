package app.zentalin.onboarding.ui

/**
 * Returns a reference that forwards each invocation to viewModel.handleUiEvent.
 */
fun reportsHandler(viewModel: OnboardingViewModel) = viewModel::handleUiEvent
