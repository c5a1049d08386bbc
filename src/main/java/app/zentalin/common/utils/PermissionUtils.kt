package app.zentalin.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * Opens the settings for the notification of the app.
 *
 * Example call
 * `openNotificationSettings()`
 */
fun Context.openNotificationSettings() {
    val intent = Intent().apply {
        action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    }

    startActivity(intent)
}

/**
 * Opens the settings for the app such that the user can change permissions.
 *
 * Example call
 * `openAppSettings()`
 */
fun Context.openAppSettings() {
    val intent = Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package URI selects this app's own details page.
        data = Uri.fromParts("package", packageName, null)
    }
    startActivity(intent)
}

/**
 * Check if notifications are enabled.
 *
 * Example call
 * `areNotificationsEnabled()`
 *
 * @return True if the notifications are enabled.
 */
fun Context.areNotificationsEnabled(): Boolean {
    return NotificationManagerCompat.from(this).areNotificationsEnabled()
}

/**
 *
 * Sometimes the user can't request permission. In this case, we need to ask the user to manually
 * enable that permission in the device settings.
 * @param permission The permission to be granted.
 *
 * Example call
 * `shouldRequestInSettings(permission = permission)`
 */
fun Activity.shouldRequestInSettings(permission: String): Boolean {
    val hasPermission = ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED

    val mayRequest = ActivityCompat.shouldShowRequestPermissionRationale(
        this,
        permission
    )

    // The rationale flag is also unset before the first request, so the settings are only the way
    // for a permission asked for before. The caller requests it next, which is remembered here.
    val requested = getSharedPreferences("permission_requests", Context.MODE_PRIVATE)
    val askedBefore = requested.getBoolean(permission, false)
    requested.edit().putBoolean(permission, true).apply()

    // True only when the permission is missing, was asked for before and the rationale flag is not
    // set: the system then no longer shows its dialog.
    return !hasPermission && !mayRequest && askedBefore
}

/**
 * Calculates the state of all the permissions together.
 * @param permissions The list of permissions to be queried
 */
fun Activity.checkAllPermissionsState(
    permissions: Array<String>
): PermissionState {
    // An empty array never enters the loop and yields Granted.
    permissions.forEach { permission ->
        val isGranted = ContextCompat.checkSelfPermission(
            this,
            permission
        ) == PackageManager.PERMISSION_GRANTED

        if (isGranted.not()) {
            val mayRequest = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                permission
            )
            // Stops at the first permission not granted. The rationale flag is set after a denial
            // and unset both before the first request and once the system no longer shows its
            // dialog, so a denial seen before tells the last two apart.
            val requested = getSharedPreferences("permission_requests", Context.MODE_PRIVATE)
            if (mayRequest) requested.edit().putBoolean(permission, true).apply()
            return PermissionState.Denied(mayRequest || !requested.getBoolean(permission, false))
        }
    }
    return PermissionState.Granted
}
