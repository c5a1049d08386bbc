/*
 * A started service that logs its lifecycle. When the app's task is removed from recents, it
 * refreshes the widgets and stops itself.
 */
package app.zentalin.common.ui.widget

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.WidgetUtil

class OnClearFromRecentService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("ClearFromRecentService destroyed")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("ClearFromRecentService started")
        // The system does not restart it after killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d("ClearFromRecentServic END")
        WidgetUtil.get(this).updateWidgets()
        stopSelf()
    }

}
