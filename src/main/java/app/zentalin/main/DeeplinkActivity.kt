/*
 * Short-lived activity that receives deeplink intents, turns each into a DeeplinkResult through
 * DeeplinkHandler and posts the matching message on the NotificationCenter. Every path, including
 * an exception thrown by the handler, ends in launchApp through finally. That call either forwards
 * the intent to LauncherActivity or just fades out, and finishes in both cases. Dependencies come
 * from the app module and are injected before super.onCreate. When developer settings are on, a
 * debug toast can show each result.
 */
package app.zentalin.main

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.zentalin.R
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance

class DeeplinkActivity : AppCompatActivity() {
    private lateinit var notificationCenter: NotificationCenter
    private lateinit var prefs: Preferences
    private lateinit var deeplinkHandler: DeeplinkHandler
    private lateinit var devSettingsPreferences: DevSettingsPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        inject(appModuleInstance)
        super.onCreate(savedInstanceState)

        handleDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    private fun handleDeeplink(intent: Intent) {
        // Only an EmailVerified result clears this; every other result, and any exception, still
        // launches the app.
        var shouldLaunchApp = true
        try {
            val result = deeplinkHandler.processDeeplink(intent)
            if (developerSettingsEnabled()) {
                if (devSettingsPreferences.showToastForDeeplinks) {
                    Toast.makeText(this, "DEBUG: $result", Toast.LENGTH_SHORT).show()
                }
            }
            when (result) {
                is DeeplinkResult.OpenScreen ->
                    notificationCenter.post(
                        NotificationMessage.OpenScreenFromDeeplink(result.screen),
                    )
                is DeeplinkResult.EmailVerified -> {
                    notificationCenter.post(
                        NotificationMessage.EmailVerified,
                    )
                    shouldLaunchApp = false
                }

                is DeeplinkResult.AcceptInvite -> {
                    notificationCenter.post(
                        NotificationMessage.InviteReceived(result.token),
                    )
                    prefs.skipToCalendar =
                        true
                }
                is DeeplinkResult.Invalid -> Log.d("Received invalid deeplink: ${result.reason}")
            }
        } catch (ex: Exception) {
            // The exception is logged and swallowed; finally still runs launchApp with whatever
            // shouldLaunchApp held when the failure happened.
            Log.e("Error processing deeplink", ex)
        } finally {
            launchApp(shouldLaunchApp)
        }
    }

    private fun launchApp(shouldLaunchApp: Boolean) {
        // If this activity is the task root, nothing sits behind it, so the launcher starts even
        // for EmailVerified; otherwise finishing reveals the task that is already running.
        if (isTaskRoot || shouldLaunchApp) {
            // Copies getIntent(), so its action, data and extras reach LauncherActivity with only
            // the target class changed.
            val intent = Intent(getIntent())
            intent.setClass(this, LauncherActivity::class.java)
            startActivity(intent)
        } else {
            overridePendingTransition(0, R.anim.activity_fade_out_fast)
        }
        finish()
    }

    fun inject(appModule: AppModule) {
        this.notificationCenter = appModule.notificationCenter
        this.prefs = appModule.preferences
        this.deeplinkHandler = appModule.deeplinkHandler
        this.devSettingsPreferences = appModule.devSettingsModule.devSettingsPreferences
    }
}
