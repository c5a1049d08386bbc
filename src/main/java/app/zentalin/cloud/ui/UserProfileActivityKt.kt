package app.zentalin.cloud.ui

import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry

private const val DEFAULT_USERNAME = "demo@mail.example"

private const val DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER"

/**
 * Extension for NavBackStackEntry that checks if the entry's lifecycle is resumed.
 */
private fun NavBackStackEntry.lifecycleIsResumed(): Boolean {
    // RESUMED is the highest lifecycle state, so this is true only while resumed.
    return this.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}
