/*
 * Keeps a service whose only work is logging its start and stop, and refreshing the app widgets
 * before it stops itself once the app's task is removed from recents; it offers no binding.
 */
package app.zentalin

import android.app.Service
import android.content.Intent
import android.os.IBinder

import app.zentalin.util.Log
import app.zentalin.util.WidgetUtil

class OnClearFromRecentService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("ClearFromRecentService started")
        // START_NOT_STICKY means the system does not recreate the service if it is killed.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("ClearFromRecentService destroyed")
    }

    /**
     * Runs when the task is swiped away; widgets are refreshed before stopSelf ends the service.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d("ClearFromRecentServic END")
        WidgetUtil.get(this).updateWidgets()
        stopSelf()
    }
}
