package app.zentalin.onboarding.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function object that passes one OnboardingUiEvent to the bound view model's handleUiEvent.
 */
private class CardsViewModelHandleUiEvent4(viewModel: Any) :
    FunctionReferenceImpl(1, viewModel, OnboardingViewModel::class.java, "handleUiEvent", "handleUiEvent(Lapp/zentalin/onboarding/ui/OnboardingUiEvent;)V", 0),
    Function1<OnboardingUiEvent, Unit> {
    /**
     * Receiver must be an OnboardingViewModel, otherwise the cast throws ClassCastException.
     */
    override fun invoke(p1: OnboardingUiEvent) {
        (this.receiver as OnboardingViewModel).handleUiEvent(p1)
    }
}
