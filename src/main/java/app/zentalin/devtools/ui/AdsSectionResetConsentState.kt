package app.zentalin.devtools.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Shows the pressed state of the reset consent button for two seconds.
internal suspend fun startResetConsentAnimation(resetConsentStatePressed: MutableState<Boolean>) {
    resetConsentStatePressed.value = true
    // Suspends the caller for 2000 ms before clearing the pressed state.
    delay(2000)
    resetConsentStatePressed.value = false
}
