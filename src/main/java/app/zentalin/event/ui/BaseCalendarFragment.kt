/*
 * Base for calendar screens that tracks the current day, reacts to app-wide broadcasts and
 * animates a help text in and out. Receivers created in onCreate are kept in a list and
 * unregistered from the activity in onDestroy; they forward to the reload and scroll hooks that
 * subclasses override. onResume compares the stored day with the real date to detect a day change.
 * showHelpText must run before hideHelpText, which does nothing while no help text is held.
 */
package app.zentalin.event.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.base.BaseFragment
import app.zentalin.common.utils.Constants
import java.util.Date

abstract class BaseCalendarFragment : BaseFragment() {

    /**
     * Holds every receiver registered in onCreate so onDestroy can unregister the same instances.
     */
    private val receivers = mutableListOf<BroadcastReceiver>()
    var helpText: TextView? = null
    /**
     * Only setupToday writes this, and onResume compares it with the current date to notice that
     * the day has rolled over.
     */
    var today = CalendarDay()
        private set

    fun setupToday() {
        today = CalendarDay.fromDate(Date())
    }

    override fun onResume() {
        super.onResume()

        if (today != CalendarDay.fromDate(Date())) onDayChanged()
        preferences().trackUsageDay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A preference change needs both fresh data and redrawn pages, so this receiver calls both
        // hooks, reloading data first.
        val reloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reloadCalendarData()
                reloadAllPages()
            }
        }
        receivers.add(reloadReceiver)

        val pagesReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reloadAllPages()
            }
        }
        receivers.add(pagesReceiver)

        val todayReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                scrollToToday(false)
            }
        }
        receivers.add(todayReceiver)

        // Registration goes through the host activity rather than the fragment. When the activity
        // is null, both registering here and unregistering in onDestroy are skipped silently.
        activity?.registerReceiver(reloadReceiver, IntentFilter(Constants.NOTIFICATION_PREF_CHANGED), Context.RECEIVER_EXPORTED)
        activity?.registerReceiver(pagesReceiver, IntentFilter(Constants.HOLIDAY_ACTIVE_DAYS_CHANGED), Context.RECEIVER_EXPORTED)
        activity?.registerReceiver(todayReceiver, IntentFilter(Constants.NOTIFICATION_BACKGROUND_TIME_RESET), Context.RECEIVER_EXPORTED)
    }

    override fun onDestroy() {

        receivers.forEach { receiver ->
            activity?.unregisterReceiver(receiver)
        }

        super.onDestroy()
    }

    fun hideHelpText() {
        if (helpText == null) return

        // The target offset is 20dp plus the larger of the view's measured height and 60dp. A
        // 40dp-tall text therefore still slides 80dp down, while a 100dp text slides 120dp.
        val from = viewUtil().dpToPx(20).toFloat()+Math.max(this.helpText!!.measuredHeight.toFloat(), viewUtil().dpToPx(60).toFloat())
        val slideUpAnimation = ObjectAnimator.ofPropertyValuesHolder(this.helpText!!, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from))
        slideUpAnimation.duration = 300
        slideUpAnimation.interpolator = LinearInterpolator()
        slideUpAnimation.start()

        slideUpAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                helpText?.visibility = View.GONE
                // Clearing the reference makes later hide calls return early until showHelpText
                // stores a view again.
                helpText = null
            }
        })
    }

    abstract fun tabHiddenChanged(hidden: Boolean)
    open fun reloadCalendarData() {}
    open fun reloadAllPages() {}
    abstract fun scrollToToday(animated: Boolean)
    /**
     * Stores the view so hideHelpText can remove it later, then slides it up from 130dp below its
     * place after a 700ms delay. It becomes visible only when the animation starts, so it stays
     * hidden during the delay.
     */
    fun showHelpText(textView: TextView) {
        helpText = textView
        helpText?.setLineSpacing(0f, 1f)

        val from = viewUtil().dpToPx(130).toFloat()
        val slideUpAnimation = ObjectAnimator.ofFloat(helpText, View.TRANSLATION_Y, from, 0f)
        slideUpAnimation.duration = 500
        slideUpAnimation.startDelay = 700
        slideUpAnimation.interpolator = OvershootInterpolator(1.7f)

        slideUpAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                helpText?.visibility = View.VISIBLE
                super.onAnimationStart(animation)
            }
        })

        slideUpAnimation.start()
    }
}
