/*
 * Keeps today's date, shows and hides a sliding help text, and reacts to three app broadcasts for
 * calendar screens. onCreate builds three receivers and keeps them in one list, so onDestroy can
 * unregister the same instances. They call the reload and scroll hooks that subclasses override.
 * onResume compares the stored day with a fresh one to catch a date change that happened while
 * paused. Showing and hiding the help text both run property animations on the shared helpText
 * field, and hiding clears that field when its animation ends.
 */
package app.zentalin.calendar.ui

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

import java.util.ArrayList
import java.util.Date

/**
 * Subclasses must supply scrolling to today and tab visibility handling; the two reload hooks do
 * nothing by default and activeReferenceDay returns null.
 */
abstract class BaseCalendarFragment : BaseFragment() {

    /**
     * the day that is today
     */
    var today: CalendarDay = CalendarDay()
        private set

    var helpText: TextView? = null

    abstract fun scrollToToday(animated: Boolean)
    abstract fun tabHiddenChanged(hidden: Boolean)
    open fun reloadCalendarData() {}
    open fun reloadAllPages() {}
    /**
     * CalendarFragment's export sends no date range when this returns null.
     */
    open fun activeReferenceDay(): CalendarDay? = null
    /**
     * Filled only in onCreate and walked in onDestroy, so registration and unregistration use the
     * same instances.
     */
    private val receivers = ArrayList<BroadcastReceiver>()


    /**
     * Takes a snapshot of the current date; onResume later compares a fresh snapshot against this
     * value.
     */
    fun setupToday() {
        today = CalendarDay.fromDate(Date())
    }

    override fun onResume() {
        super.onResume()

        // Any mismatch, such as staying paused past midnight, runs onDayChanged before the usage
        // day is tracked.
        if (today != CalendarDay.fromDate(Date())) {
            // The actual date has changed
            onDayChanged()
        }

        preferences().trackUsageDay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A notification preference change reloads the data first and then every page, so pages
        // redraw from fresh data.
        val reloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                reloadCalendarData()
                reloadAllPages()
            }
        }
        receivers.add(reloadReceiver)

        // A change to holiday active days only needs the pages redrawn, not the data reloaded.
        val pagesReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                reloadAllPages()
            }
        }
        receivers.add(pagesReceiver)

        // A background time reset jumps straight to today without animation.
        val scrollReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                scrollToToday(false)
            }
        }
        receivers.add(scrollReceiver)

        // Each receiver is registered on the host activity under its own action filter, and as
        // exported, so broadcasts from outside the app are delivered too.
        activity?.registerReceiver(
            reloadReceiver,
            IntentFilter(Constants.NOTIFICATION_PREF_CHANGED),
            Context.RECEIVER_EXPORTED
        )

        activity?.registerReceiver(
            pagesReceiver,
            IntentFilter(Constants.HOLIDAY_ACTIVE_DAYS_CHANGED),
            Context.RECEIVER_EXPORTED
        )

        activity?.registerReceiver(
            scrollReceiver,
            IntentFilter(Constants.NOTIFICATION_BACKGROUND_TIME_RESET),
            Context.RECEIVER_EXPORTED
        )
    }

    override fun onDestroy() {
        for (receiver in receivers) {
            activity?.unregisterReceiver(receiver)
        }

        super.onDestroy()
    }

    fun hideHelpText() {
        helpText?.let {
            // The slide distance is 20dp plus the larger of the measured height and 60dp, so a
            // 40dp-tall text moves 80dp. An unmeasured view with height 0 still moves 80dp.
            val pixel = viewUtil().dpToPx(20).toFloat()
            val translation = Math.max(it.measuredHeight.toFloat(), viewUtil().dpToPx(60).toFloat())
            val animHelp = ObjectAnimator.ofPropertyValuesHolder(
                it,
                PropertyValuesHolder.ofFloat("translationY", pixel + translation)
            )
            animHelp.duration = 300
            animHelp.interpolator = LinearInterpolator()
            animHelp.start()
            // When the 300ms slide ends the view becomes GONE and the field is cleared, so a
            // second call does nothing.
            animHelp.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@BaseCalendarFragment.helpText?.visibility = View.GONE
                    this@BaseCalendarFragment.helpText = null
                }
            })
        }
    }

    fun showHelpText(textView: TextView) {
        // Replaces any earlier help text. The view starts 130dp below its place and, after a 700ms
        // delay, rises over 500ms with an overshoot of tension 1.7 past its resting position.
        this.helpText = textView
        helpText?.let {
            it.setLineSpacing(0f, 1f)
            val pixel = viewUtil().dpToPx(130).toFloat()
            val anim = ObjectAnimator.ofFloat(it, "translationY", *floatArrayOf(pixel, 0f))
            anim.duration = 500
            anim.startDelay = 700
            anim.interpolator = OvershootInterpolator(1.7f)
            anim.addListener(object : AnimatorListenerAdapter() {
                // The view becomes visible only when the motion starts, not during the start
                // delay.
                override fun onAnimationStart(animation: Animator) {
                    this@BaseCalendarFragment.helpText?.visibility = View.VISIBLE
                }

            })
            anim.start()
        }
    }
}
