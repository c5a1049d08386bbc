package app.zentalin.sharing.ui.components

import android.content.pm.PackageManager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext

import app.zentalin.sharing.domain.MessengerApp
import app.zentalin.sharing.domain.ShareDestination

/**
 * Composition local providing the list of available share destinations.
 */
val LocalAvailableShareDestinations = compositionLocalOf<List<ShareDestination>> {
    // Default: just standard destinations (Messages, Gmail, Others)
    listOf(
        ShareDestination.Messages,
        ShareDestination.Gmail,
        ShareDestination.Others
    )
}

/**
 * Check if a package is installed on the device.
 */
private fun PackageManager.isPackageInstalled(packageName: String): Boolean {
    return try {
        // Flags 0 is enough for an existence check; NameNotFoundException means the package is
        // treated as not installed.
        getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Get the list of currently installed messenger apps.
 */
private fun PackageManager.getAvailableMessengers(): List<ShareDestination.Messenger> {
    return MessengerApp.entries
        .filter { messenger -> isPackageInstalled(messenger.packageName) }
        .map { messenger -> ShareDestination.Messenger(messenger) }
}

/**
 * Remember the available share destinations (standard destinations + installed messengers).
 */
@Composable
fun rememberAvailableShareDestinations(): List<ShareDestination> {
    val context = LocalContext.current
    val applicationContext = context.applicationContext
    val configuration = LocalConfiguration.current

    // Keyed only on configuration, so apps installed or removed while composed show up after the
    // next configuration change.
    return remember(configuration) {
        // Order is Messages, Gmail, installed messengers in MessengerApp declaration order, then
        // Others last.
        buildList {
            // Standard destinations always available
            add(ShareDestination.Messages)
            add(ShareDestination.Gmail)

            // Add installed messengers
            addAll(applicationContext.packageManager.getAvailableMessengers())

            // Always add "Others"
            add(ShareDestination.Others)
        }
    }
}
