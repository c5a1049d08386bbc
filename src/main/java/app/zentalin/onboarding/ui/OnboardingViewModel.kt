/*
 * Keeps the onboarding answers in a private MutableStateFlow and rebuilds them with copy on every
 * UI event handled by handleUiEvent. Each change to an answer goes through withUpdatedNavigation,
 * which recomputes the next card, the queue of extra cards and whether Continue is allowed. When a
 * card is shown, answers from that card onward are reset, so going back never keeps choices that
 * depended on earlier steps. The public uiState adds reviews and pro status from two observed
 * flows. On the Ready card, Continue hands that combined state to configureAppUseCase.
 */
package app.zentalin.onboarding.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.common.reviews.domain.ReviewsRepository
import app.zentalin.common.utils.ReportType
import app.zentalin.main.di.AppModule
import app.zentalin.onboarding.domain.ConfigureAppUseCase
import app.zentalin.onboarding.ui.components.OnboardingListElement
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * These defaults are written back by onCardShown when the TakeAMoment or Reports card appears, so
 * earnings and hours start fresh each time those cards are shown.
 */
private val DefaultHoursPerWeek = 40f
private val DefaultEarningsInterval = OnboardingEarningsInterval.Hourly
/**
 * Earnings start with no value; the cast gives the constant the nullable String type.
 */
private val DefaultEarnings = null as String?

class OnboardingViewModel(
    private val configureAppUseCase: ConfigureAppUseCase,
    private val applicationContext: Context,
    private val reviewsRepository: ReviewsRepository,
    private val proFeaturesActive: ProFeaturesActiveUseCase,
) : ViewModel() {

    // --- uiState ---

    private val _uiState = MutableStateFlow(
        OnboardingUiState(
            professionElements = OnboardingData.createProfessionElements(),
            sourceElements = OnboardingData.createSourceElements(),
            reportElements = getReportsElements(),
        )
    )
    // Combine emits only after all three flows have emitted at least once. Until then, readers see
    // the bare OnboardingUiState() initial value, not the element lists set in _uiState.
    // WhileSubscribed(0) stops collecting upstream as soon as the last subscriber leaves, while
    // _uiState keeps its answers.
    val uiState = combine(
        _uiState,
        reviewsRepository.observeStaticReviews(),
        proFeaturesActive.observe(),
    ) { uiState, reviews, isPro ->
        uiState.copy(reviews = reviews, isPro = isPro)
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(0), OnboardingUiState())

    // --- functions ---

    private fun getReportsElements(): List<OnboardingListElement.Report> {
        // allElements is looked up by ReportType, so any type in the order below that has no
        // element is dropped by mapNotNull.
        val allElements = OnboardingData.createReportElements(applicationContext)
        // Any country code not listed, including an empty one, takes the else order. For example,
        // "GB" yields hours, earnings, count, overtime.
        val country: String? = Locale.getDefault().country
        // Order of the report types depends on the country
        val order = if (country == null) {
            listOf(ReportType.count, ReportType.hours, ReportType.overtime, ReportType.earnings)
        } else {
            when (country) {
                "US" -> listOf(ReportType.earnings, ReportType.hours, ReportType.count, ReportType.overtime)
                "CA" -> listOf(ReportType.count, ReportType.hours, ReportType.overtime, ReportType.earnings)
                "GB" -> listOf(ReportType.hours, ReportType.earnings, ReportType.count, ReportType.overtime)
                "AU" -> listOf(ReportType.earnings, ReportType.hours, ReportType.count, ReportType.overtime)

                "DE" -> listOf(ReportType.count, ReportType.hours, ReportType.overtime, ReportType.earnings)
                "FR" -> listOf(ReportType.hours, ReportType.count, ReportType.earnings, ReportType.overtime)
                "IT" -> listOf(ReportType.hours, ReportType.count, ReportType.earnings, ReportType.overtime)
                "ES" -> listOf(ReportType.hours, ReportType.count, ReportType.earnings, ReportType.overtime)
                "NL" -> listOf(ReportType.hours, ReportType.count, ReportType.earnings, ReportType.overtime)
                "BE" -> listOf(ReportType.count, ReportType.hours, ReportType.overtime, ReportType.earnings)
                "AT" -> listOf(ReportType.hours, ReportType.count, ReportType.overtime, ReportType.earnings)
                "CH" -> listOf(ReportType.count, ReportType.hours, ReportType.overtime, ReportType.earnings)
                "PT" -> listOf(ReportType.hours, ReportType.count, ReportType.earnings, ReportType.overtime)

                "JP" -> listOf(ReportType.earnings, ReportType.hours, ReportType.count, ReportType.overtime)
                "CN" -> listOf(ReportType.count, ReportType.hours, ReportType.overtime, ReportType.earnings)
                "HK" -> listOf(ReportType.earnings, ReportType.count, ReportType.hours, ReportType.overtime)
                "TW" -> listOf(ReportType.earnings, ReportType.hours, ReportType.count, ReportType.overtime)

                "BR" -> listOf(ReportType.earnings, ReportType.hours, ReportType.count, ReportType.overtime)
                "CL" -> listOf(ReportType.hours, ReportType.earnings, ReportType.count, ReportType.overtime)

                "RU" -> listOf(ReportType.earnings, ReportType.hours, ReportType.count, ReportType.overtime)
                "UA" -> listOf(ReportType.earnings, ReportType.hours, ReportType.count, ReportType.overtime)

                else -> listOf(ReportType.count, ReportType.hours, ReportType.overtime, ReportType.earnings)
            }
        }
        // The result follows the order list, not the order of allElements, and holds at most four
        // elements.
        return order.mapNotNull { allElements[it] }
    }

    // Returns the card after the current one, plus the queue of extra cards to show first. For
    // example, on Reports with both earnings and overtime selected, the result is Referrer with
    // [Earnings, HoursPerWeek].
    private fun determineNavigation(uiState: OnboardingUiState): Pair<OnboardingCard?, List<OnboardingCard>> {
        val nextCard: OnboardingCard?
        val additionalCards: List<OnboardingCard>

        // Every branch must assign both vals; a card without a branch would leave them unassigned
        // and fail to compile.
        when (uiState.currentCard) {
            OnboardingCard.TakeAMoment -> {
                nextCard = OnboardingCard.Profession
                additionalCards = emptyList()
            }

            OnboardingCard.Profession -> {
                nextCard = OnboardingCard.Reports
                // Selecting the element whose id is "other" queues the ProfessionOther card for a
                // custom profession.
                val otherSelected = uiState.selectedProfessions.any {
                    it.id == "other"
                }
                // The queue is rebuilt from the current selection on every call, so deselecting
                // "other" removes ProfessionOther again.
                additionalCards = if (otherSelected) {
                    listOf(OnboardingCard.ProfessionOther)
                } else {
                    emptyList()
                }
            }

            OnboardingCard.ProfessionOther -> {
                nextCard = OnboardingCard.Reports
                additionalCards = emptyList()
            }

            OnboardingCard.Reports -> {
                nextCard = OnboardingCard.Referrer
                // Earnings is added before HoursPerWeek, which fixes the order in which the two
                // extra cards appear.
                val tempAdditionalCards = mutableListOf<OnboardingCard>()
                if (uiState.selectedReports.any { report -> report.type == ReportType.earnings }) {
                    tempAdditionalCards.add(OnboardingCard.Earnings)
                }
                if (uiState.selectedReports.any { report -> report.type == ReportType.overtime }) {
                    tempAdditionalCards.add(OnboardingCard.HoursPerWeek)
                }
                additionalCards = tempAdditionalCards.toList()
            }

            OnboardingCard.Earnings -> {
                nextCard = OnboardingCard.Referrer
                // This card and the ones after it keep the queue as given. onCardShown has already
                // filtered the shown card out of it.
                additionalCards = uiState.additionalCards
            }

            OnboardingCard.HoursPerWeek -> {
                nextCard = OnboardingCard.Referrer
                additionalCards = uiState.additionalCards
            }

            OnboardingCard.Referrer -> {
                nextCard = OnboardingCard.ViewMode
                additionalCards = uiState.additionalCards
            }

            OnboardingCard.ViewMode -> {
                nextCard = OnboardingCard.ShiftTheme
                additionalCards = uiState.additionalCards
            }

            OnboardingCard.ShiftTheme -> {
                nextCard = OnboardingCard.Reviews
                additionalCards = uiState.additionalCards
            }

            OnboardingCard.Reviews -> {
                nextCard = OnboardingCard.Ready
                additionalCards = uiState.additionalCards
            }

            OnboardingCard.Ready -> {
                // A null nextCard marks the Ready card as the last one.
                nextCard = null
                additionalCards = uiState.additionalCards
            }
        }

        return nextCard to additionalCards
    }

    // Cards not listed here, such as TakeAMoment, Reports, Earnings, HoursPerWeek and Reviews,
    // always allow Continue; Reports allows it even with no report selected.
    private fun isContinueAllowed(uiState: OnboardingUiState): Boolean = when (uiState.currentCard) {
        OnboardingCard.Profession -> uiState.selectedProfessions.isNotEmpty()
        OnboardingCard.ProfessionOther -> !uiState.customProfession.isNullOrBlank()
        OnboardingCard.Referrer -> uiState.selectedSources.isNotEmpty()
        OnboardingCard.ViewMode -> uiState.selectedViewModes.isNotEmpty()
        OnboardingCard.ShiftTheme -> uiState.selectedShiftThemes.isNotEmpty()
        // Ready stays blocked until the ReadyAnimationDone event sets the flag.
        OnboardingCard.Ready -> uiState.readyAnimationDone
        else -> true
    }

    // Clears the answers that belong to the shown card and to the steps that depend on it. For
    // example, showing Profession drops customProfession and selectedReports, and showing Reports
    // resets earnings, interval, hours and view modes.
    private fun onCardShown(card: OnboardingCard) {
        _uiState.update { uiState ->
            with(uiState) {
                when (card) {
                    // Showing the first card wipes professions, custom profession, sources,
                    // reports, the earnings inputs and view modes.
                    OnboardingCard.TakeAMoment -> copy(
                        currentCard = card,
                        selectedProfessions = emptyList(),
                        customProfession = null,
                        selectedSources = emptyList(),
                        selectedReports = emptyList(),
                        earnings = DefaultEarnings,
                        earningsInterval = DefaultEarningsInterval,
                        hoursPerWeek = DefaultHoursPerWeek,
                        selectedViewModes = emptyList(),
                    )

                    OnboardingCard.Profession -> copy(
                        currentCard = card,
                        customProfession = null,
                        selectedReports = emptyList(),
                    )

                    OnboardingCard.ProfessionOther -> copy(
                        currentCard = card,
                        selectedReports = emptyList(),
                    )

                    OnboardingCard.Reports -> copy(
                        currentCard = card,
                        earnings = DefaultEarnings,
                        earningsInterval = DefaultEarningsInterval,
                        hoursPerWeek = DefaultHoursPerWeek,
                        selectedViewModes = emptyList(),
                    )

                    else -> copy(currentCard = card)
                }
            }.let {
                // Removing the shown card from the queue before recomputing navigation consumes
                // it. For example, [Earnings, HoursPerWeek] becomes [HoursPerWeek] once Earnings
                // is shown. On Profession and Reports, determineNavigation rebuilds the queue
                // anyway.
                withUpdatedNavigation(it.copy(additionalCards = it.additionalCards.filter { it != card }))
            }
        }
    }

    // Every answer-changing event passes through here, so nextCard, continueAllowed and
    // additionalCards always match the answers just stored.
    private fun withUpdatedNavigation(uiState: OnboardingUiState): OnboardingUiState {
        val (nextCard, additionalCards) = determineNavigation(uiState)
        return uiState.copy(
            nextCard = nextCard,
            continueAllowed = isContinueAllowed(uiState),
            additionalCards = additionalCards,
        )
    }

    fun handleUiEvent(event: OnboardingUiEvent) {
        when (event) {
            is OnboardingUiEvent.CardShown -> onCardShown(event.card)
            is OnboardingUiEvent.ContinueClicked -> {
                // The error flag is set whenever Continue is not allowed. It stays set until
                // OnShakeDone clears it, or until a later allowed click resets it to false.
                _uiState.update { it.copy(showContinueError = !isContinueAllowed(it)) }
                // This checks the current card and isContinueAllowed; the use case itself runs only
                // once. It passes the combined state, so the reviews and isPro values from the
                // observed flows go along with the answers.
                if (_uiState.value.currentCard == OnboardingCard.Ready && isContinueAllowed(_uiState.value)) configureAppUseCase(uiState.value.copy())
            }

            // Clears the flag once the shake feedback has finished.
            OnboardingUiEvent.OnShakeDone -> _uiState.update { it.copy(showContinueError = false) }
            is OnboardingUiEvent.ProfessionSelected -> _uiState.update {
                // Selection events replace the whole list with the one sent by the UI rather than
                // adding to it.
                withUpdatedNavigation(it.copy(selectedProfessions = event.elements))
            }

            is OnboardingUiEvent.CustomProfessionChanged -> _uiState.update {
                withUpdatedNavigation(it.copy(customProfession = event.value))
            }

            is OnboardingUiEvent.SourceSelected -> _uiState.update {
                withUpdatedNavigation(it.copy(selectedSources = event.elements))
            }

            is OnboardingUiEvent.ReportsSelected -> _uiState.update {
                withUpdatedNavigation(it.copy(selectedReports = event.elements))
            }

            is OnboardingUiEvent.EarningsChanged -> _uiState.update {
                withUpdatedNavigation(it.copy(earnings = event.value))
            }

            is OnboardingUiEvent.EarningsIntervalChanged -> _uiState.update {
                withUpdatedNavigation(it.copy(earningsInterval = event.interval))
            }

            is OnboardingUiEvent.HoursPerWeekChanged -> _uiState.update {
                withUpdatedNavigation(it.copy(hoursPerWeek = event.value))
            }

            is OnboardingUiEvent.ViewModeChanged -> _uiState.update {
                withUpdatedNavigation(it.copy(selectedViewModes = event.elements))
            }

            is OnboardingUiEvent.ShiftThemeChanged -> _uiState.update {
                withUpdatedNavigation(it.copy(selectedShiftThemes = event.elements))
            }

            is OnboardingUiEvent.ReadyAnimationDone -> _uiState.update {
                // Nothing in this class sets readyAnimationDone back to false.
                withUpdatedNavigation(it.copy(readyAnimationDone = true))
            }
        }
    }

    // --- classes ---

    object Factory {
        /**
         * Builds the view model from dependencies held by AppModule and its submodules, using the
         * application context.
         */
        fun create(appModule: AppModule) = OnboardingViewModel(
            configureAppUseCase = appModule.onboardingModule.configureAppUseCase,
            applicationContext = appModule.context,
            reviewsRepository = appModule.reviewsModule.reviewsRepository,
            proFeaturesActive = appModule.proVerificationModule.proFeaturesActive,
        )
    }
}
