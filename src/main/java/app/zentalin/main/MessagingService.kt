/*
 * Receives Firebase Cloud Messaging tokens and messages for the app, storing tokens in preferences
 * and routing each message by whether it is a silent push. Dependencies are copied from the app
 * module during construction, before any callback runs. The process lifecycle is mirrored into a
 * StateFlow so silent pushes can be dropped while the app is visible. Other pushes become a local
 * notification that opens the invites screen. Silent pushes are converted to a domain object and
 * handed to each sync handler on IO coroutines.
 */
package app.zentalin.main

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.zentalin.R
import app.zentalin.cloud.silentpush.SilentPushHandler
import app.zentalin.cloud.silentpush.toDomain
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MessagingService : FirebaseMessagingService() {

    private val lifecycleOwner = ProcessLifecycleOwner.get()

    private lateinit var prefs: Preferences
    private lateinit var notificationManager: NotificationManagerCompat
    /**
     * Holds the two sync workers set in inject; each one receives every silent push that passes
     * the checks in onMessageReceived.
     */
    private lateinit var silentPushHandlers: Set<@JvmSuppressWildcards SilentPushHandler>

    private lateinit var migrationRepository: MigrationRepository

    /**
     * Handler work runs on the IO dispatcher. This scope is not cancelled in onDestroy, so
     * launched handlers are not stopped with the service.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val foregroundJob = SupervisorJob()
    /**
     * STARTED or RESUMED counts as foreground. The flow reads false until the first lifecycle
     * state arrives. Adding foregroundJob replaces the lifecycle scope's Job, so collection is
     * tied to foregroundJob and stops only when it is cancelled.
     */
    private val appInForeground: StateFlow<Boolean> = lifecycleOwner.lifecycle.currentStateFlow.map {
        it.isAtLeast(Lifecycle.State.STARTED)
    }.stateIn(CoroutineScope(lifecycleOwner.lifecycleScope.coroutineContext + foregroundJob), SharingStarted.Eagerly, false)

    override fun onDestroy() {
        // Ends the eager collection behind appInForeground.
        foregroundJob.cancel()
        super.onDestroy()
    }

    init {
        // Runs after the property initializers above it, so every lateinit field is set before
        // Firebase calls any callback.
        inject(appModuleInstance)
    }

    /**
     * Fetches the current token asynchronously. On failure it only logs, and the stored token
     * stays as it was.
     */
    fun updateToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            prefs.pushToken = task.result
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Each newly issued token overwrites the stored one.
        prefs.pushToken = token
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d("onMessageReceived $message")

        // The migration check applies only to silent pushes. Visible pushes are still shown before
        // migration.
        if (message.isSilentPush()) {
            val migrationNeeded = migrationRepository.isMigrationNeeded()
            if (migrationNeeded) {
                // Ignore push messages when we are not migrated
                Log.d("Migration needed. Not processing push notification")
                return
            }
        }

        // Silent pushes are only processed while the app is not in the foreground
        if (message.isSilentPush() && appInForeground.value) {
            Log.d("App in foreground. Not processing silent push")
            return
        }

        if (!message.isSilentPush()) {
            Log.d("Push notification while in foreground. Manually displaying notification")

            createNotificationChannel()
            // The implicit action is limited to this app's package, so only its own activity can
            // receive it.
            val intent = Intent("ACTION_OPEN_INVITES").apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                setPackage(applicationContext.packageName)
            }
            val pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // The title and body are null when the message carries no notification payload.
            val notification = Notification.Builder(this, CALENDAR_SHARING_NOTIFICATIONS_CHANNEL)
                .setContentTitle(message.notification?.title)
                .setContentText(message.notification?.body)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .build()

            // Without POST_NOTIFICATIONS, the built notification is discarded and the message is
            // dropped.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED) {
                return
            }

            // The id is the current millisecond time truncated to Int. Two messages 1 ms apart get
            // ids that differ by 1, so they stack rather than replace each other under the shared
            // tag.
            notificationManager.notify(CALENDAR_SHARING_NOTIFICATION_TAG, System.currentTimeMillis().toInt(), notification)
            return
        }

        // From this point on, we know the push notification is a silent one

        val silentPush = message.toDomain()
        // Each handler gets its own coroutine, so this method returns without waiting for them.
        silentPushHandlers.forEach {
            scope.launch {
                it.handleSilentPush(silentPush)
            }
        }
    }

    /**
     * Called before every visible notification. Creating a channel that already exists does not
     * reset the user's settings for it.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CALENDAR_SHARING_NOTIFICATIONS_CHANNEL,
            "Calendar Sharing Notifications",
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Sets all four lateinit dependencies, and any later call replaces them. The handler set is
     * fixed to the two cloud sync workers.
     */
    fun inject(appModule: AppModule) {
        this.migrationRepository = appModule.migrationRepository
        this.prefs = appModule.preferences
        this.silentPushHandlers = setOf(
            appModule.cloudSyncModule.calendarSyncWorker,
            appModule.cloudSyncModule.sharedCalendarSyncWorker,
        )
        this.notificationManager = appModule.notificationManager
    }

    private companion object {

        /**
         * The same id is used to create the channel and to build each notification, so the two
         * must stay identical.
         */
        private const val CALENDAR_SHARING_NOTIFICATIONS_CHANNEL = "calendar_sharing_notifications"

        private const val CALENDAR_SHARING_NOTIFICATION_TAG = "calendar_sharing_notification"

    }

}
