/*
 * Runs app startup in a fixed order. First it does one-time preference setup and migrations. Then
 * blocking steps run on the calling thread: default calendars, the Parse token exchange, the
 * legacy pro migration and the local config load. After that, coroutines on appScope handle the
 * remote config, ads, analytics, scheduling of export and alarm workers, and pro status
 * observation. Delayed lifecycle observers are registered last, so launched work may still be
 * running when initialize returns.
 */
package app.zentalin.main

import android.annotation.SuppressLint
import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer

import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.cloud.ParseUserService
import app.zentalin.common.ads.domain.AdService
import app.zentalin.common.analytics.domain.AnalyticsManager
import app.zentalin.common.appconfig.domain.AppConfigRepository
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.export.domain.CalendarExportManager
import app.zentalin.notification.data.workers.AlarmHeartbeatWorker
import app.zentalin.notification.data.workers.AlarmRefreshWorker
import app.zentalin.purchase.ProStatusObserver
import app.zentalin.purchase.verification.domain.ProVerificationRepository
import app.zentalin.user.domain.UserRepository

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * All background work is launched in appScope, so cancelling that scope stops any startup step
 * that has not finished.
 */
class AppInitializer(
    private val applicationContext: Context,
    private val appScope: CoroutineScope,
    private val proStatusObserver: ProStatusObserver,
    private val proVerificationRepository: ProVerificationRepository,
    private val appConfigRepository: AppConfigRepository,
    private val prefs: Preferences,
    private val adService: AdService,
    private val calendarExportManager: CalendarExportManager,
    private val delayedLifecycleObservers: Set<@JvmSuppressWildcards DefaultLifecycleObserver>,
    private val userRepository: UserRepository,
    private val parseUserService: ParseUserService,
    private val calendarRepository: CalendarRepository,
    private val analyticsManager: AnalyticsManager,
) {

    @SuppressLint("RestrictedApi")
    fun initialize() {

        Log.d("AppInitializer::initialize")

        // Before anything else try to determine the installation version.
        setInstallVersion()
        setAppId()
        // Each check runs on its own and values already migrated are left alone, so repeating this
        // on every start changes nothing.
        migrateUserProfession()


        // Inject default calendars
        runBlocking {
            // runBlocking holds startup until the default calendars exist, so later steps can rely
            // on them.
            calendarRepository.createDefaultCalendars()
        }

        // manually initialize WorkManager instance
        if (!WorkManager.isInitialized()) {
            // Any exception from manual creation is swallowed and startup continues.
            runCatching {
                WorkManagerInitializer().create(applicationContext)
            }
        }

        // Init holidays
        HolidayUtil.get(applicationContext)


        // Try to exchange Parsetoken for users with auth on backend
        runBlocking {
            val hasAccount = userRepository.hasAccount()
            // The exchange runs only for users with an account and when the service reports it is
            // due.
            if (hasAccount && parseUserService.shouldDoTokenExchange()) {
                try {
                    parseUserService.exchangeToken()
                } catch (e: Exception) {
                    // Failures are logged and not rethrown, so a failed exchange never stops
                    // startup.
                    Log.e("ParseTokenExchange Error:", e)
                }
            }
        }

        proVerificationRepository.migrateLegacyProMembership()

        runBlocking {
            // The local config is loaded synchronously before the launched coroutine fetches the
            // remote one.
            appConfigRepository.loadLocalAppConfig()
        }

        // Refresh remote app config, then start ads and usage tracking
        appScope.launch {
            // Ads SDK setup and usage tracking run one after another, only after this update
            // returns.
            appConfigRepository.updateAppConfig()

            adService.initializeAdsSdk()

            analyticsManager.trackAppUsage()
        }

        enqueueCalendarExportAndNotificationRefresh()

        // Runs on the IO dispatcher, concurrently with the other launched startup work.
        appScope.launch(Dispatchers.IO) {
            proStatusObserver.invoke()
        }

        // Register delayed lifecycle observers after initialization
        notifyDelayedLifecycleObservers()
    }

    private fun enqueueCalendarExportAndNotificationRefresh() {
        appScope.launch(Dispatchers.IO) {

            // Add small delay
            delay(1000)

            calendarExportManager.enqueueSyncTasks()

            val workManager = WorkManager.getInstance(applicationContext)

            // Cancelling before enqueueing matters: reversing the order would remove the new
            // refresh worker if it carries this tag.
            workManager.cancelAllWorkByTag("ALERT_REFRESH_TAG")

            AlarmRefreshWorker.enqueue(workManager)
            AlarmHeartbeatWorker.enqueue(workManager)
        }
    }

    /**
     * Registers the delayed observers with the process lifecycle once initialization is done.
     */
    private fun notifyDelayedLifecycleObservers() {
        val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get()
        // Observers are added in the set's iteration order.
        delayedLifecycleObservers.forEach(lifecycleOwner.lifecycle::addObserver)
    }

    private fun setInstallVersion() {
        // Store the initial installation version.
        if (prefs.installVersionCode == 0) {
            prefs.installVersionCode = 26312
        }
    }

    private fun setAppId() {
        // Generate a random app ID once.
        if (prefs.appId.isEmpty()) {
            prefs.appId = UUID.randomUUID().toString()
        }
    }

    private fun migrateUserProfession() {
        if (prefs.userProfession == "transportation") {
            prefs.userProfession = "public_transportation"
        }
        if (prefs.userProfession == "rather_not_say") {
            prefs.userProfession = "id_rather_not_say"
        }
    }

}
