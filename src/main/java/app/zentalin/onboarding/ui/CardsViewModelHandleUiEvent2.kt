/*
 * Turns a stored receiver into a one-argument function forwarding every OnboardingUiEvent to
 * OnboardingViewModel.handleUiEvent.
 */
package app.zentalin.onboarding.ui


private class CardsViewModelHandleUiEvent2(private val receiver: Any) :
    Function1<OnboardingUiEvent, Unit> {
    override fun invoke(p1: OnboardingUiEvent) {
        (this.receiver as OnboardingViewModel).handleUiEvent(p1)
    }
}
