/*
 * Suspends for as long as the calling coroutine stays active, collecting the pro-features flow and
 * disabling calendar sync in preferences whenever an emission reports inactive.
 */
package app.zentalin.purchase

import app.zentalin.common.utils.Preferences
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import kotlinx.coroutines.flow.collectLatest

class ProStatusObserver(
    private val proFeaturesActive: ProFeaturesActiveUseCase,
    private val prefs: Preferences
) {

    suspend operator fun invoke() {
        // The flow is collected without end, so this call only returns when the collecting
        // coroutine is cancelled.
        proFeaturesActive.observe().collectLatest { isPro ->
            // Turn calendar sync off whenever pro features are not active
            if (!isPro) {
                prefs.disableCalendarSync()
            }
        }
    }
}
