package app.zentalin.onboarding.ui

/**
 * Returns handleUiEvent bound to the given view model, captured at call time.
 */
fun professionOtherHandler(viewModel: OnboardingViewModel) = viewModel::handleUiEvent
