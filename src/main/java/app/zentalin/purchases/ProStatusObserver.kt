/*
 * Watches the pro-features state and turns off calendar sync in preferences each time that state
 * reports inactive. invoke suspends for as long as that flow keeps emitting.
 */
package app.zentalin.purchases

import app.zentalin.purchases.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.util.Preferences
import kotlinx.coroutines.flow.collectLatest

class ProStatusObserver(
    private val proFeaturesActive: ProFeaturesActiveUseCase,
    private val prefs: Preferences,
) {

    suspend operator fun invoke() {
        proFeaturesActive.observe()
            .collectLatest { isProActive ->
                // if not pro, make sure calendar sync is disabled
                if (!isProActive) {
                    prefs.disableCalendarSync()
                }
            }
    }
}
