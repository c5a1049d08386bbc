/*
 * Keeps the stored push registration token current and passes incoming push messages on to the
 * application. The token reaches Preferences by two paths: updateToken fetches it asynchronously,
 * and the messaging library calls onNewToken whenever the token changes.
 */
package app.zentalin

import android.content.Context
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {

    /**
     * Only updateToken sets this, so onNewToken falls back to the service itself on an instance
     * where updateToken was never called.
     */
    private var context: Context? = null

    fun updateToken(context: Context) {
        this.context = context

        // The result arrives later in this listener. On failure it only logs, and the stored token
        // stays as it was.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }

            val token = task.result
            Preferences.get(context).pushToken = token
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Get updated FCM registration token
        (context ?: this).also {
            Preferences.get(it).pushToken = token
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Log.d("onMessageReceived $message")

        (application as Application).didReceiveRemoteNotification()
    }
}
