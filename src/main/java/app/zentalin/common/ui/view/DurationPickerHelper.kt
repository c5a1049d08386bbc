/*
 * Binds two Gallery wheels, whole hours and minutes in 5-minute steps, to a TimeInterval duration
 * capped at maxHours. The constructor installs both adapters, positions the wheels from the
 * starting time, and then registers this helper as their scroll listener. When either wheel stops
 * scrolling, the minutes are reset at the top hour and the combined duration goes to
 * OnDurationChangedCallback. Both adapters build rows with createPickerViewHolder and reuse them
 * through a tagged holder.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.zentalin.R
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.ui.view.gallery.OnScrollListener
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil

class DurationPickerHelper(
    hoursPicker: Gallery,
    minutesPicker: Gallery,
    time: TimeInterval,
    maxHours: Double
) : OnScrollListener {
    private var callback: OnDurationChangedCallback? = null
    private var color = ""
    private var abbreviation = ""
    /**
     * Same unit as TimeInterval.value; dividing by 3600 gives the last hour row, so 86400 gives
     * row 24.
     */
    var maxHours: Double = Constants.HOURS_24_TIME_INTERVALL
        private set
    private val context: Context = hoursPicker.context
    private val viewUtil = ViewUtil.get(context)
    private val calUtil = CalUtil.get(context)
    private val hoursPicker: Gallery
    private val minutesPicker: Gallery


    init {
        this.maxHours = maxHours
        this.hoursPicker = hoursPicker
        this.minutesPicker = minutesPicker
        hoursPicker.adapter = HourAdapter()
        hoursPicker.setCallbackDuringFling(false)
        minutesPicker.adapter = MinuteAdapter()
        minutesPicker.setCallbackDuringFling(false)

        // Called before setListener, so this helper is not yet the wheels' listener while they are
        // positioned.
        updatePicker(time, false)
        minutesPicker.setListener(this)
        hoursPicker.setListener(this)

    }

    fun setCallback(callback: OnDurationChangedCallback?) {
        this.callback = callback
    }

    fun updatePicker(time: TimeInterval, animated: Boolean) {
        // Hours select their row directly and exactly maxHours selects the last row; minutes floor
        // to 5-minute rows, so 1 h 47 min selects hour 1 and minute row 9.
        var hourPosition = time.hours
        if (time.value == maxHours) {
            hourPosition = (maxHours / 60 / 60).toInt()
        }

        hoursPicker.setSelection(hourPosition, animated)
        val minutePosition = (time.minuteComponent / 5)
        minutesPicker.setSelection(minutePosition, animated)

    }

    override fun onScrollingFinished(wheel: Gallery) {
        // At the top hour the minute wheel is sent back to row 0 before the duration is read.
        if (hoursPicker.selectedItem == (maxHours / 60 / 60).toInt()) {
            minutesPicker.setSelection(0)
        }
        // The Int casts rely on getItem returning the hour number or minute value.
        callback?.onDurationChanged(
            TimeInterval().addHours(
                hoursPicker.selectedItem as Int
            ).addMinutes(minutesPicker.selectedItem as Int)
        )
    }

    override fun onScrollingStarted(wheel: Gallery) {
        //noop
    }

    override fun onBottomScrollingOffsetChanged(gallery: Gallery, newOffset: Int) {
        //noop
    }

    fun createPickerViewHolder(): TextView {
        val label = TextView(context)
        label.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, context))
        label.gravity = Gravity.CENTER
        label.textSize = 18f
        label.layoutParams = Gallery.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, viewUtil.dpToPx(32f)
        )
        return label
    }

    private class PickerViewHolder(row: TextView) {
        val label: TextView = row

    }

    inner class HourAdapter() : BaseAdapter() {
        override fun getCount(): Int {
            // Rows run from 0 to the last whole hour of maxHours, inclusive.
            return (maxHours / 60 / 60).toInt() + 1
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView and its tagged holder, so every row must come from
         * createPickerViewHolder.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: PickerViewHolder
            var v: View?
            if (convertView == null) {
                v = createPickerViewHolder()
                holder = PickerViewHolder(v)
                v.tag = holder
            } else {
                v = convertView
                holder = convertView.tag as PickerViewHolder
            }
            holder.label.text = getItem(position).toString()
            return v
        }
    }

    inner class MinuteAdapter : BaseAdapter() {
        override fun getCount(): Int {
            // Twelve rows for 0 to 55 minutes in steps of 5.
            return 12
        }

        override fun getItem(position: Int): Any {
            return (position * 5)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var holder: PickerViewHolder
            var v: View?

            if (convertView == null) {
                v = createPickerViewHolder()
                holder = PickerViewHolder(v)
                v.tag = holder
            } else {
                v = convertView
                holder = v.tag as PickerViewHolder
            }

            var text = getItem(position).toString()
            // Pads single digits, so 5 shows as 05.
            if (text.length < 2) {
                text = "0$text"
            }
            holder.label.text = text
            return v
        }
    }
}
