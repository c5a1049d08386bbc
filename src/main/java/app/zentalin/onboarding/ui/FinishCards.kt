package app.zentalin.onboarding.ui

import android.app.Activity.RESULT_OK
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * Does nothing while no paywall result is set.
 */
private fun finishCards(cardsNavController: NavHostController, paywallResultState: MutableState<Int?>, skipNavAnimationsState: MutableState<Boolean>) {
    if (paywallResultState.value != null) {
        // Return to the reviews card; a completed paywall then jumps straight to the final card
        cardsNavController.popBackStack(OnboardingCard.Reviews, false)

        // Only RESULT_OK jumps to Ready without animation and clears the result. Any other result
        // stays set, leaving the reviews card shown.
        when (paywallResultState.value) {
            RESULT_OK -> {
                skipNavAnimationsState.value = true
                cardsNavController.navigate(route = OnboardingCard.Ready)
                paywallResultState.value = null
            }
        }
    }
}
