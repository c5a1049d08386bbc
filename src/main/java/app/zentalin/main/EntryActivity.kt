/*
 * Shows a splash layout and, after half a second, hands its own launch intent to LauncherActivity
 * when it is the root of its task. Otherwise it just closes with a fast fade. Any pending callback
 * is dropped on destroy.
 */
package app.zentalin.main

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import app.zentalin.R
import app.zentalin.common.ui.LauncherActivity

class EntryActivity : Activity() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.entry_activity)

        handler.postDelayed({
            if (isTaskRoot) {
                val intent = this.intent
                // Reuses the incoming intent, so its action, data and extras reach
                // LauncherActivity unchanged.
                intent.setClass(this, LauncherActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                finish()
                overridePendingTransition(0, R.anim.activity_fade_out_fast)
            }
        }, 500)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Cancels the delayed callback so it cannot start or finish anything after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
