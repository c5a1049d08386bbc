package app.zentalin

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class EntryActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.entry_activity)

        // wait half a second
        val activity: Activity = this
        // Keeps the entry layout on screen for 500 ms before moving on.
        handler.postDelayed(
            {
                // if this activity is the task root, launch the tab bar activity,
                // if not just finish the activity
                if (activity.isTaskRoot) {
                    // Reuses the launch intent, so its action and extras reach TabbarActivity.
                    activity.intent.setClass(activity, TabbarActivity::class.java)
                    activity.startActivity(activity.intent)
                    activity.finish()
                } else {
                    // Another activity lies underneath, so this one only closes with a fast fade.
                    activity.finish()
                    activity.overridePendingTransition(0, R.anim.activity_fade_out_fast)
                }
            }, 500
        )
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
