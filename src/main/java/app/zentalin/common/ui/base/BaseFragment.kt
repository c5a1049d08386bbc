/*
 * Gives fragments a background-time check and a day-change hook, along with shared utility
 * accessors and launch helpers. onPause records the time and unregisters the date receiver.
 * onResume calls onBackgroundTimeReset when more than 30 minutes have passed since then, and
 * registers a fresh DATE_CHANGED receiver that calls onDayChanged. The accessors use
 * requireContext, so they throw when the fragment is not attached.
 */
package app.zentalin.common.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment

import app.zentalin.R
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.ViewUtil

// Base fragment with shared helpers
open class BaseFragment : Fragment() {

    private var dateChangedReceiver: BroadcastReceiver? = null
    /**
     * -1 means no pause has been seen yet, so the first resume skips the elapsed-time check.
     */
    private var backgroundTime = -1L

    override fun onPause() {
        super.onPause()
        backgroundTime = System.currentTimeMillis()
        // Unregistering here pairs with the registration in onResume, so day changes are delivered
        // only while the fragment is resumed.
        if (dateChangedReceiver != null) activity?.unregisterReceiver(dateChangedReceiver!!)
    }

    open fun onBackgroundTimeReset() {
        Log.d("onBackgroundTimeReset")
    }

    open fun onDayChanged() {
        Log.d("onDayChanged")
    }

    fun holidayUtil() = HolidayUtil.get(requireContext())

    override fun onResume() {
        super.onResume()
        val currentTime = System.currentTimeMillis()
        if (backgroundTime > -1) {
            // 30 * 60 * 1000 is 1,800,000 ms, so a pause of exactly 30 minutes does not trigger
            // the reset.
            if ((currentTime - backgroundTime) > (30 * 60 * 1000)) onBackgroundTimeReset()
        }
        // A new receiver is created on every resume and replaces the one unregistered in onPause.
        dateChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // handle intent with day change
                onDayChanged()
            }
        }
        activity?.registerReceiver(
            dateChangedReceiver!!,
            IntentFilter("android.intent.action.DATE_CHANGED"),
            Context.RECEIVER_EXPORTED
        )
    }

    fun reportUtil() = ReportUtil.get(requireContext())

    fun viewUtil() = ViewUtil.get(requireContext())

    fun preferences() = Preferences.get(requireContext())

    // runs the callback once after the next layout pass of the view
    fun View.waitForLayout(f: () -> Unit) {
        // If the observer is not alive, nothing is registered and f never runs.
        if (viewTreeObserver != null && viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself before calling f, so f runs only on the
                        // first global layout.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        f()
                    }
                }
            )
        }
    }

    /**
     * Starts the activity and applies the slide-in animation pair through the host activity, if
     * one is attached.
     */
    fun startSlideActivity(clazz: Class<*>) {
        startActivity(Intent(context, clazz))
        activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

}
