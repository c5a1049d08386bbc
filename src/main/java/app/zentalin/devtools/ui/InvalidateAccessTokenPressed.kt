package app.zentalin.devtools.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Shows the pressed state of the invalidate access token button for two seconds.
internal suspend fun startResetInvalidateAccessTokenAnimation(invalidateAccessTokenPressed: MutableState<Boolean>) {
    invalidateAccessTokenPressed.value = true
    // Suspends the caller for 2000 ms before clearing the pressed state.
    delay(2000)
    invalidateAccessTokenPressed.value = false
}
