/*
 * Calls NotificationScheduler.onReboot when a boot-completed or package-replaced broadcast
 * arrives, doing the work in a coroutine held open by goAsync.
 */
package app.zentalin.notification.data.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.VisibleForTesting

import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import app.zentalin.notification.domain.NotificationScheduler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BootReceiver : BroadcastReceiver() {

    private lateinit var notificationScheduler: NotificationScheduler
    private lateinit var scope: CoroutineScope

    @VisibleForTesting
    fun inject(appModule: AppModule) {
        scope = appModule.coroutineScope
        notificationScheduler = appModule.notificationModule.notificationScheduler
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null action, which is not in ValidActions, so the method returns
        // before any setup.
        if (context == null || intent?.action !in ValidActions) return

        initAppModule(context)
        inject(appModuleInstance)

        // finish runs in finally, so the broadcast is released even when onReboot throws.
        val pendingResult = goAsync()
        scope.launch {
            try {
                notificationScheduler.onReboot()
            } finally {
                pendingResult.finish()
            }
        }
    }
}
