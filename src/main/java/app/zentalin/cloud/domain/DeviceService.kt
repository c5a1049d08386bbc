/*
 * Sends the device's app version, locale, push token, shared calendar selection, install version
 * and profession to the server, but only for account holders and only when something differs from
 * the device record cached in DeviceRepository. updateDevice gathers current values from the
 * context, Preferences and SharedCalendarRepository, compares them with the cache, calls
 * NetworkService, and writes the cache only after the request succeeds. A failed request therefore
 * leaves the old cache in place, and the next call tries again. Errors are logged and returned as
 * Result.failure instead of being thrown.
 */
package app.zentalin.cloud.domain

import android.content.Context
import app.zentalin.common.data.rest.NetworkService
import app.zentalin.common.extensions.zentalinLocale
import app.zentalin.common.extensions.zentalinVersionCode
import app.zentalin.common.ui.widget.settings.WidgetCalendarConfig
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.sharing.domain.SharedCalendarRepository
import app.zentalin.user.data.rest.UpdateDeviceRequest
import app.zentalin.user.domain.UserRepository
import java.util.Locale

class DeviceService(
    private val context: Context,
    private val userRepository: UserRepository,
    private val networkService: NetworkService,
    private val deviceRepository: DeviceRepository,
    private val sharedCalendarRepository: SharedCalendarRepository,
    private val prefs: Preferences,
) {
    suspend fun updateDevice(): Result<Unit> {
        // Without an account no request is made, and the call still reports success.
        if (!userRepository.hasAccount()) {
            return Result.success(Unit)
        }

        // A missing cached device counts as changed, so an update is always sent.
        val cachedDevice = deviceRepository.getDevice()
        val appVersion = context.zentalinVersionCode()
        val locale = Locale.getDefault().zentalinLocale()
        val pushToken = prefs.pushToken
        val sharedCalendarSelection = sharedCalendarSelection()
        val installVersionCode = prefs.installVersionCode.toString()
        // An empty profession preference becomes null, so both the cache check and the request use
        // null for "no profession".
        val userProfession =
            prefs.userProfession
                .takeIf { it.isNotEmpty() }

        // Skip the server round-trip only when we have cached data and everything is unchanged.
        val unchanged =
            cachedDevice != null &&
                cachedDevice.appVersion == appVersion &&
                cachedDevice.locale == locale &&
                cachedDevice.pushToken == pushToken &&
                cachedDevice.sharedCalendarSelection.toSet() == sharedCalendarSelection.toSet() &&
                cachedDevice.profession == userProfession
        // Selections are compared as sets, so a cached ["a","b"] and a current ["b","a"] count as
        // unchanged. The install version is not part of this check.
        if (unchanged) {
            return Result.success(Unit)
        }

        try {
            networkService
                .updateDevice(
                    UpdateDeviceRequest(
                        appVersion = appVersion,
                        locale = locale,
                        pushToken = pushToken,
                        sharedCalendarSelection = sharedCalendarSelection,
                        installAppVersion = installVersionCode,
                        profession = userProfession,
                    ),
                )
        } catch (exception: Exception) {
            Log.e("Error during Server request 'updateDevice'", exception)
            return Result.failure(exception)
        }

        // The cache stores what was just sent, so the next call with the same values returns
        // before reaching the network.
        deviceRepository.updateDevice(
            deviceId = null,
            locale = locale,
            appVersion = appVersion,
            pushToken = pushToken,
            sharedCalendarSelection = sharedCalendarSelection,
            profession = userProfession,
        )
        return Result.success(Unit)
    }

    /**
     * Returns the owner user IDs sent as the device's shared calendar selection:
     * the selected owner IDs plus the widget-configured owner IDs that belong to a
     * locally cached owner user (from [SharedCalendarRepository.getOwnerUsers]).
     */
    private suspend fun sharedCalendarSelection(): List<String> {
        val ownerIds = sharedCalendarRepository.getOwnerUsers().map { it.userId }
        val preferredOwnerIds = sharedCalendarRepository.getSelectedOwnerIds()
        // Only widget owners that are still cached are kept. Selected owner IDs are not filtered
        // this way.
        val widgetOwnerIds =
            WidgetCalendarConfig.loadAllWidgetOwnerUserIds(context)
                .filter { it in ownerIds }
        // With selected [A] and widget owners [A, B], where B is not cached, the result is ["A"];
        // distinct drops the repeated A.
        return (preferredOwnerIds + widgetOwnerIds).map { it.value }.distinct()
    }
}
