package app.zentalin.onboarding.ui

import app.zentalin.common.reviews.domain.Review
import app.zentalin.onboarding.ui.components.OnboardingListElement

/**
 * State of the onboarding card flow: the element lists the cards offer, the answers given so far
 * and the navigation derived from them (next card, pending extra cards, whether Continue is
 * allowed).
 */
data class OnboardingUiState(
    val currentCard: OnboardingCard = OnboardingCard.TakeAMoment,
    val nextCard: OnboardingCard? = null,
    val additionalCards: List<OnboardingCard> = emptyList(),
    val continueAllowed: Boolean = true,
    val showContinueError: Boolean = false,
    val professionElements: List<OnboardingListElement.Profession> = OnboardingData.createProfessionElements(),
    val sourceElements: List<OnboardingListElement.Source> = emptyList(),
    val reportElements: List<OnboardingListElement.Report> = emptyList(),
    val viewModeElements: List<OnboardingListElement.ViewMode> = OnboardingData.viewModeElements,
    val shiftThemeElements: List<OnboardingListElement.ShiftTheme> = OnboardingData.shiftThemeElements,
    val selectedProfessions: List<OnboardingListElement.Profession> = emptyList(),
    val customProfession: String? = null,
    val selectedSources: List<OnboardingListElement.Source> = emptyList(),
    val selectedReports: List<OnboardingListElement.Report> = emptyList(),
    val earnings: String? = null,
    val earningsInterval: OnboardingEarningsInterval = OnboardingEarningsInterval.Hourly,
    val hoursPerWeek: Float = 40f,
    val selectedViewModes: List<OnboardingListElement.ViewMode> = emptyList(),
    val selectedShiftThemes: List<OnboardingListElement.ShiftTheme> = emptyList(),
    val readyAnimationDone: Boolean = false,
    val reviews: List<Review> = emptyList(),
    val isPro: Boolean = false,
)
