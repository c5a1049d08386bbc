/*
 * Receives invite links, posts the invite id through the shared NotificationCenter, then forwards
 * to LauncherActivity and closes itself. This happens both on creation and on a new intent. inject
 * must run before any intent is handled, because the notification center is a lateinit field
 * filled from appModuleInstance.
 */
package app.zentalin.main

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.LauncherActivity
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance

class InviteActivity : AppCompatActivity() {

    ///Dependencies
    private lateinit var notificationCenter: NotificationCenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the dependency is set before anything else in the
        // activity can use it.
        inject(appModuleInstance)
        super.onCreate(savedInstanceState)

        handleIntentWithInvite(intent)

        //forward to main activity
        startActivity(Intent(this,LauncherActivity::class.java))
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        handleIntentWithInvite(intent)

        //forward to main activity
        startActivity(Intent(this,LauncherActivity::class.java))
        finish()
    }

    private fun handleIntentWithInvite(intent: Intent) {
        val appLinkAction = intent.action
        val appLinkData = intent.data

        // Only VIEW intents that carry data are treated as links; anything else is forwarded
        // without posting.
        if (Intent.ACTION_VIEW == appLinkAction && appLinkData != null) {
            val url = appLinkData.toString()

            // A link without a path is ignored, and the method returns without posting.
            val path = appLinkData.path ?: return
            if (path.startsWith("/i/")) {
                // Drops the three characters of "/i/", so the path "/i/abc" yields the id "abc".
                // The id can be empty or contain further slashes.
                val id = path.substring(3)
                notificationCenter.post(NotificationMessage.InviteReceived(id))
            }
        }
    }

    fun inject(appModule: AppModule){
        notificationCenter = appModule.notificationCenter
    }

}
