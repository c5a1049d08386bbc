/*
 * Builds the app-wide dependency module when the process starts and tracks whether the app is in
 * the foreground through ProcessLifecycleOwner. onCreate creates and injects the module before
 * super.onCreate, then registers itself as a process lifecycle observer and launches background
 * coroutines on the injected scope. onStart and onStop flip the foreground flag, record when the
 * app went to the background and send notification broadcasts. A return after more than 30 minutes
 * also broadcasts a reset 200 ms later. inject must run before any callback that reads the
 * lateinit fields.
 */
package app.zentalin.main

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.ui.Tab
import app.zentalin.common.ui.widget.week.recordLegacyWeekWidgets
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class Application :
    android.app.Application(),
    DefaultLifecycleObserver,
    Configuration.Provider {

    /**
     * Changed only by the process lifecycle callbacks: true from onStart until the next onStop.
     */
    var isInForground: Boolean = false
        private set

    var navigationStart: Tab? = null

    private var mapLoadDelay = 450L

    private lateinit var scope: CoroutineScope
    private lateinit var migrationRepository: MigrationRepository
    private lateinit var androidEventRepository: AndroidEventRepository
    private lateinit var calUtil: CalUtil

    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onResume(owner)
    }

    /**
     * Stamped in onStop and consumed by the next onStart; null means there is no background
     * interval to measure, so the reset check is skipped.
     */
    private var backgroundEnterTime: Date? = null
    fun setBackgroundEnterTime(backgroundEnterTime: Date?) {
        this.backgroundEnterTime = backgroundEnterTime
    }

    /**
     * The order matters: the module must exist and inject must fill the lateinit fields before the
     * observer is registered and coroutines are launched, since those read scope and
     * androidEventRepository.
     */
    override fun onCreate() {
        initAppModule(applicationContext)
        inject(appModuleInstance)

        // Record legacy week widgets before super.onCreate
        recordLegacyWeekWidgets(applicationContext, appModuleInstance.preferences)

        super<android.app.Application>.onCreate()

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        scope.launch {
            // Upload the messaging token
            MessagingService().updateToken()
        }

        scope.launch {
            val suggestions =
                appModuleInstance
                    .templateModule
                    .titleSuggestionsProvider
                    .suggestions()

            Log.d("SUGGESTION: $suggestions")
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.d("Application::onStart")
        isInForground = true

        // Refresh when coming into foreground
        androidEventRepository.refresh()

        backgroundEnterTime?.let {
            // For example, coming back after 40 minutes gives 2,400,000 ms, which is over the
            // 1,800,000 ms (30 min) limit, so the reset broadcast is posted.
            val durationInBackground = Date().time - it.time
            // Cleared right away so that a second onStart without an onStop in between does not
            // measure the same interval again.
            backgroundEnterTime = null
            // When entering the app after >30 min, reset notification times after a short delay
            val duration = 200L
            if (durationInBackground > 1800000L) {
                // Posted on the main looper, so the broadcast goes out about 200 ms after onStart
                // returns rather than inside it.
                Handler(Looper.getMainLooper()).postDelayed({
                    sendBroadcast(
                        Intent(Constants.NOTIFICATION_BACKGROUND_TIME_RESET)
                    )
                }, duration)
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Log.d("Application::onStop")
        isInForground = false
        // Start of the background interval that the next onStart measures.
        backgroundEnterTime = Date()
        applicationContext.sendBroadcast(
            Intent(Constants.NOTIFICATION_ON_ENTER_BACKGROUND)
        )
    }

    override val workManagerConfiguration: Configuration
        get() =
            Configuration
                .Builder()
                .build()

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Cancels every coroutine still running on the shared module scope, including those
        // launched in onCreate.
        scope.cancel()
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        this.calUtil.onConfigurationChanged()
    }

    /**
     * Copies dependencies out of the module; reading any of these fields before this call throws
     * UninitializedPropertyAccessException.
     */
    fun inject(appModule: AppModule) {
        this.scope = appModule.coroutineScope
        this.migrationRepository = appModule.migrationRepository
        this.androidEventRepository = appModule.eventModule.androidEventRepository
        this.calUtil = appModule.calendarModule.calUtil
    }
}
