/*
 * Lists every input the onboarding cards can report: data classes carry values and data objects
 * are one-off signals, so the receiver can handle all of them in one exhaustive when.
 */
package app.zentalin.onboarding.ui

import app.zentalin.onboarding.ui.components.OnboardingListElement

/**
 * Events the onboarding cards send to [OnboardingViewModel.handleUiEvent].
 */
sealed interface OnboardingUiEvent {
    data class CardShown(val card: OnboardingCard) : OnboardingUiEvent
    data object ContinueClicked : OnboardingUiEvent
    data object OnShakeDone : OnboardingUiEvent
    /**
     * Selection events carry the full list of chosen elements, not a single toggled item, matching
     * the selected lists in OnboardingUiState.
     */
    data class ProfessionSelected(val elements: List<OnboardingListElement.Profession>) : OnboardingUiEvent
    data class CustomProfessionChanged(val value: String) : OnboardingUiEvent
    data class SourceSelected(val elements: List<OnboardingListElement.Source>) : OnboardingUiEvent
    data class ReportsSelected(val elements: List<OnboardingListElement.Report>) : OnboardingUiEvent
    /**
     * The earnings text may be null, as it may be in the state.
     */
    data class EarningsChanged(val value: String?) : OnboardingUiEvent
    data class EarningsIntervalChanged(val interval: OnboardingEarningsInterval) : OnboardingUiEvent
    data class HoursPerWeekChanged(val value: Float) : OnboardingUiEvent
    data class ViewModeChanged(val elements: List<OnboardingListElement.ViewMode>) : OnboardingUiEvent
    data class ShiftThemeChanged(val elements: List<OnboardingListElement.ShiftTheme>) : OnboardingUiEvent
    data object ReadyAnimationDone : OnboardingUiEvent
}
