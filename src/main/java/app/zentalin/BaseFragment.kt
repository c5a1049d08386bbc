/*
 * Base fragment that lets subclasses react to two lifecycle events: a resume after more than half
 * an hour in the background, via onBackgroundTimeReset, and a system date change, via
 * onDayChanged. onPause stamps the time and unregisters the date receiver, while onResume compares
 * against that stamp and registers a fresh receiver, so the receiver is live only between resume
 * and pause. The remaining helpers return context-bound utilities or start activities with a
 * slide-in transition.
 */
package app.zentalin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import app.zentalin.util.HolidayUtil
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.ReportUtil
import app.zentalin.util.ViewUtil

open class BaseFragment : Fragment() {
    /**
     * Wall-clock time of the last pause, or -1 until the first pause, so the first resume never
     * triggers a reset.
     */
    private var backgroundTime: Long = -1L
    private var dateChangedReceiver: BroadcastReceiver? = null

    override fun onPause() {
        super.onPause()
        // Stamped here so the next onResume can measure the gap: a pause at t and a resume at t +
        // 1,800,001 ms triggers a reset, while exactly t + 1,800,000 does not.
        backgroundTime = System.currentTimeMillis()
        dateChangedReceiver?.let {
            activity?.unregisterReceiver(it)
        }
    }

    override fun onResume() {
        super.onResume()

        val now = System.currentTimeMillis()
        // Reset after more than 30 minutes in the background
        if (backgroundTime > -1 && (now - backgroundTime) > 1800000L) {
            onBackgroundTimeReset()
        }

        // A new receiver is built on every resume because onPause unregistered the previous one.
        dateChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                onDayChanged()
            }
        }
        activity?.registerReceiver(
            dateChangedReceiver!!,
            IntentFilter().apply {
                addAction(Intent.ACTION_DATE_CHANGED)
            },
            Context.RECEIVER_EXPORTED
        )
    }

    open fun onDayChanged() {
        Log.d("onDayChanged")
    }

    open fun onBackgroundTimeReset() {
        Log.d("onBackgroundTimeReset")
    }

    fun viewUtil(): ViewUtil {
        return ViewUtil.get(requireContext())
    }

    fun preferences(): Preferences {
        return Preferences.get(requireContext())
    }

    fun reportUtil(): ReportUtil {
        return ReportUtil.get(requireContext())
    }

    fun holidayUtil(): HolidayUtil {
        return HolidayUtil.get(requireContext())
    }

    /**
     * Wait for view layout, then execute the closure.
     *
     * Once the view has been measured and reports its width and height to be
     * above 0, the given closure is called and the listener self-removed.
     *
     * @receiver the view to wait for
     * @param f closure to execute
     */
    fun View.waitForLayout(f: (() -> Unit)?) {
        if (viewTreeObserver != null && viewTreeObserver.isAlive) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener stays attached across layout passes until the view has a
                    // nonzero width and height, so a 0×0 pass is skipped and f runs at most once,
                    // on the first pass with a real size.
                    if ((measuredWidth > 0 && measuredHeight > 0) &&
                        viewTreeObserver != null &&
                        viewTreeObserver.isAlive
                    ) {
                        viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        f?.invoke()
                    }
                }
            })
        }
    }

    /**
     * A slide-in transition for an Activity
     */
    fun startSlideActivity(clazz: Class<*>) {
        startActivity(Intent(context, clazz))
        // Called right after startActivity so that the slide animation replaces the default
        // transition.
        activity?.overridePendingTransition(
            R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit
        )
    }

    /**
     * A slide-in transition for an Activity
     */
    fun startSlideActivity(intent: Intent) {
        startActivity(intent)
        activity?.overridePendingTransition(
            R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit
        )
    }
}
