/*
 * Restores the onboarding card stack once the paywall returns a result: it pops back to Reviews,
 * and only on success jumps to Ready without animation.
 */
package app.zentalin.onboarding.ui

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

private suspend fun navigateAfterPaywall(
    cardsNavController: NavHostController,
    paywallResult: MutableState<Int?>,
    skipNavAnimations: MutableState<Boolean>
) {
    if (paywallResult.value != null) {
        cardsNavController.popBackStack(OnboardingCard.Reviews, false)
        if (paywallResult.value == Activity.RESULT_OK) {
            skipNavAnimations.value = true
            cardsNavController.navigate(OnboardingCard.Ready)
            // The result is cleared only on success, so any other non-null result pops back to
            // Reviews again on the next call.
            paywallResult.value = null
        }
    }
}
