/*
 * Opens a developer settings screen of Compose content with a slide-up transition, and closes it
 * on back with a matching slide-down transition.
 */
package app.zentalin.devtools.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import app.zentalin.common.ui.theme.overridePendingTransitionSlideDown
import app.zentalin.common.ui.theme.startSlideUpActivity

class DevSettingsActivity : AppCompatActivity() {
    companion object {
        fun show(activity: Activity) {
            activity.startSlideUpActivity(Intent(activity, DevSettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        // Replaces the default back handling so the slide-down transition is applied before
        // finish(), matching the slide-up transition that show() starts with.
        onBackPressedDispatcher.addCallback(this) {
            overridePendingTransitionSlideDown()
            finish()
        }
        super.onCreate(savedInstanceState)
        setContent {
            ComposableSingletonsDevSettingsActivityKt.screenContent()
        }
    }
}
