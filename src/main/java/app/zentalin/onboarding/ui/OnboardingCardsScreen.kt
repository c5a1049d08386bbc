/*
 * Runs onboarding as a sequence of cards in a navigation host, inside a shared scaffold whose
 * colour, progress and continue button follow the view model's current card. Each card reports
 * itself to the view model when shown, and the view model's state drives navigation. The continue
 * button goes to the first additional card, otherwise to the next card, and closes the activity
 * with a success result when there is neither. Without pro features, the step into the Ready card
 * first opens a paywall activity. Its result then triggers a jump to Ready with the card slide
 * animations turned off.
 */
package app.zentalin.onboarding.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.zentalin.R
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.overridePendingTransitionSlideDown
import app.zentalin.common.ui.theme.overridePendingTransitionSlideOut
import app.zentalin.main.di.appModuleInstance
import app.zentalin.onboarding.ui.cards.OnboardingEarningsCard
import app.zentalin.onboarding.ui.cards.OnboardingHoursPerWeekCard
import app.zentalin.onboarding.ui.cards.OnboardingProfessionCard
import app.zentalin.onboarding.ui.cards.OnboardingProfessionOtherCard
import app.zentalin.onboarding.ui.cards.OnboardingReadyCard
import app.zentalin.onboarding.ui.cards.OnboardingReferrerCard
import app.zentalin.onboarding.ui.cards.OnboardingReportsCard
import app.zentalin.onboarding.ui.cards.OnboardingReviewsCard
import app.zentalin.onboarding.ui.cards.OnboardingShiftThemeCard
import app.zentalin.onboarding.ui.cards.OnboardingTakeAMomentCard
import app.zentalin.onboarding.ui.cards.OnboardingViewModeCard

/**
 * Any reader outside a provider gets Color.Unspecified, so code using it has to handle an unset
 * colour.
 */
internal val LocalOnboardingCardColor = compositionLocalOf {
    Color.Unspecified
}

/**
 * Each offset lambda receives the full width, so forward navigation slides the new card in from
 * the right and the old one out to the left over 300 ms, and the pop variants mirror this for back
 * navigation.
 */
private val enterTransition = slideInHorizontally(tween(300)) { it }
private val popEnterTransition = slideInHorizontally(tween(300)) { -it }
private val exitTransition = slideOutHorizontally(tween(300)) { -it }
private val popExitTransition = slideOutHorizontally(tween(300)) { it }

@Composable
fun OnboardingCardsScreen() {
    // The activity can be null here, which is why every later use goes through a safe call.
    val activity = LocalActivity.current
    val navController = rememberNavController()

    // viewModel() keeps one instance per ViewModelStoreOwner, so this initializer only runs when
    // that owner has no instance yet, and the view model survives recomposition and configuration
    // changes.
    val viewModel = viewModel<OnboardingViewModel>(
        factory = viewModelFactory {
            initializer {
                OnboardingViewModel.Factory.create(appModuleInstance)
            }
        },
    )

    // Collection pauses while the lifecycle is below STARTED; the callbacks below read
    // uiState.value when they run, so they see the latest collected state rather than the state at
    // composition time.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    // currentCard is set by the CardShown events, so it tracks the visible card. On the start
    // card, back closes the activity with a slide-out; on any other card, it pops one card.
    BackHandler {
        if (uiState.value.currentCard == OnboardingCard.TakeAMoment) {
            activity?.finish()
            activity?.overridePendingTransitionSlideOut()
        } else {
            navController.navigateUp()
        }
    }

    // This is not saveable, so it resets to false on recreation; it is set when the paywall
    // returns and cleared once the Ready card has been shown.
    val openMainScreenRequested: MutableState<Boolean> = remember {
        mutableStateOf<Boolean>(false)
    }
    // Saveable so a paywall result delivered around a recreation is not lost; null means no result
    // has arrived yet.
    val paywallResult = rememberSaveable {
        mutableStateOf<Int?>(null)
    }

    // Any non-null result, whatever its value, ends up moving the flow to the Ready card through
    // the effect at the end of this screen.
    val paywallLauncher = rememberLauncherForActivityResult(
        OnboardingPaywallActivity.Contract(),
    ) {
        paywallResult.value = it
    }

    ZentalinScreen {
        OnboardingPageScaffold(
            onContinue = {
                viewModel.handleUiEvent(OnboardingUiEvent.ContinueClicked)
                if (uiState.value.continueAllowed) {
                    // The event is handled before state is read, and any additional card wins over
                    // nextCard; for example, additionalCards [ProfessionOther] with nextCard
                    // Reports goes to ProfessionOther, and an empty list with a null nextCard
                    // finishes onboarding.
                    when (val destination = uiState.value.additionalCards.firstOrNull() ?: uiState.value.nextCard) {
                        null -> {
                            // The result is set before finish so that the caller receives
                            // RESULT_OK.
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.overridePendingTransitionSlideDown()
                            activity?.finish()
                        }
                        OnboardingCard.Ready -> {
                            // With pro features there is no paywall, so Ready is pushed directly
                            // with the normal slide.
                            if (uiState.value.isPro) {
                                navController.navigate(destination)
                            } else {
                                // Without pro features the paywall is shown before the last card
                                paywallLauncher.launch(Unit)
                                // Called right after launching, so the paywall activity opens with
                                // this slide-in animation instead of the default one.
                                activity?.overridePendingTransition(
                                    R.anim.activity_slide_in_enter,
                                    R.anim.activity_slide_in_exit,
                                )
                            }
                        }
                        else -> {
                            // Every other card is a plain forward push onto the back stack.
                            navController.navigate(destination)
                        }
                    }
                }
            },
            continueEnabled = uiState.value.continueAllowed,
            color = uiState.value.currentCard.color(),
            progress = uiState.value.currentCard.progress,
        ) { contentPadding ->
            // Transitions are switched off while openMainScreenRequested is set
            SuperNavHost(
                controller = navController,
                startDestination = OnboardingCard.TakeAMoment,
                enterTransition = { enterTransition.takeUnless { openMainScreenRequested.value } ?: EnterTransition.None },
                exitTransition = { exitTransition.takeUnless { openMainScreenRequested.value } ?: ExitTransition.None },
                popEnterTransition = { popEnterTransition.takeUnless { openMainScreenRequested.value } ?: EnterTransition.None },
                popExitTransition = { popExitTransition.takeUnless { openMainScreenRequested.value } ?: ExitTransition.None },
            ) {
                // Only the visible destination is composed, so this keyed-on-Unit effect runs
                // every time the card enters composition, including on return with back; this
                // keeps currentCard in step with what is on screen.
                composable<OnboardingCard.TakeAMoment> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.TakeAMoment)) }
                    OnboardingTakeAMomentCard(
                        values = contentPadding,
                    )
                }
                // From here on, cards get the full state and the event callback so they can change
                // answers; the start card only needs the padding.
                composable<OnboardingCard.Profession> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Profession)) }
                    OnboardingProfessionCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        paddingValues = contentPadding,
                    )
                }
                composable<OnboardingCard.ProfessionOther> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.ProfessionOther)) }
                    OnboardingProfessionOtherCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        contentPadding = contentPadding,
                    )
                }
                composable<OnboardingCard.Reports> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Reports)) }
                    OnboardingReportsCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        contentPadding = contentPadding,
                    )
                }
                composable<OnboardingCard.Referrer> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Referrer)) }
                    OnboardingReferrerCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        paddingValues = contentPadding,
                    )
                }
                composable<OnboardingCard.ViewMode> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.ViewMode)) }
                    OnboardingViewModeCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        contentPadding = contentPadding,
                    )
                }
                composable<OnboardingCard.ShiftTheme> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.ShiftTheme)) }
                    OnboardingShiftThemeCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        contentPadding = contentPadding,
                    )
                }
                composable<OnboardingCard.Earnings> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Earnings)) }
                    OnboardingEarningsCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        contentPadding = contentPadding,
                    )
                }
                composable<OnboardingCard.HoursPerWeek> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.HoursPerWeek)) }
                    OnboardingHoursPerWeekCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        paddingValues = contentPadding,
                    )
                }
                composable<OnboardingCard.Reviews> {
                    LaunchedEffect(Unit) { viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Reviews)) }
                    OnboardingReviewsCard(
                        uiState = uiState.value,
                        showNext = {},
                        contentPadding = contentPadding,
                    )
                }
                composable<OnboardingCard.Ready> {
                    // Clearing the flag here turns the slide transitions back on after the
                    // unanimated jump from the paywall.
                    LaunchedEffect(Unit) {
                        viewModel.handleUiEvent(OnboardingUiEvent.CardShown(OnboardingCard.Ready))
                        openMainScreenRequested.value = false
                    }
                    OnboardingReadyCard(
                        state = uiState.value,
                        onEvent = viewModel::handleUiEvent,
                        contentPadding = contentPadding,
                    )
                }
            }

            // Keyed on the result, so it runs when the result changes and again whenever it
            // re-enters composition.
            LaunchedEffect(paywallResult.value) {
                if (paywallResult.value != null) {
                    // The flag is set before navigating so the transition lambdas read true and
                    // Ready appears without a slide.
                    openMainScreenRequested.value = true
                    navController.navigate(OnboardingCard.Ready)
                }
            }
        }
    }
}
