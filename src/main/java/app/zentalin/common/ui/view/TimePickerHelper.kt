/*
 * Drives three wheel pickers for hours, minutes and an AM/PM choice, fills them with adapters and
 * reports what the user settles on. The init block installs the adapters, positions the wheels
 * from the starting time through updatePicker, then registers this helper as the scroll listener
 * of every wheel. When a wheel stops, onScrollingFinished reads its selected item, formats it as a
 * two-digit string or an AM flag and passes it to the optional callback. The hour and minute
 * wheels show 1000 items that repeat by the length of their cycle, and a shared offset of 480 maps
 * a time to an index near their middle.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.ui.view.gallery.OnScrollListener
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.R

/**
 * calUtil.use24Hours decides both how hours are labelled and whether the AM/PM wheel is shown at
 * all.
 */
class TimePickerHelper(
    private val hoursPicker: Gallery, private val minutesPicker: Gallery,
    private val amPmPicker: Gallery, time: TimeInterval
) : OnScrollListener {

    /**
     * Null until setOnTimeChangedCallback is called, and while null every scroll result is
     * dropped.
     */
    private var onTimeChangedCallback: OnTimeChangedCallback? = null
    private val context: Context = hoursPicker.context
    private var color = ""
    private var abbreviation = ""

    private val viewUtil: ViewUtil = app.zentalin.common.utils.ViewUtil.get(context)

    val calUtil: CalUtil = CalUtil.get(context)

    init {
        hoursPicker.adapter = HourAdapter()
        hoursPicker.setCallbackDuringFling(false)
        minutesPicker.adapter = MinuteAdapter()
        minutesPicker.setCallbackDuringFling(false)
        // Positions the hour and minute wheels before any listener is set; the AM/PM branch inside
        // it is skipped in 24-hour mode, where that wheel gets no adapter.
        updatePicker(time, false)
        if (calUtil.use24Hours)
            amPmPicker.visibility = View.GONE
        else {
            amPmPicker.adapter = AmPmAdapter()
            amPmPicker.setCallbackDuringFling(false)
            // Hours 12 to 23 select the PM entry at index 1, hours 0 to 11 the AM entry at index
            // 0.
            if (time.hourComponent > 11)
                amPmPicker.setSelection(1)
            else
                amPmPicker.setSelection(0)
        }
        // Listeners are registered last, so the selections made above are in place before this
        // helper listens.
        minutesPicker.setListener(this)
        hoursPicker.setListener(this)
        amPmPicker.setListener(this)
    }

    fun setOnTimeChangedCallback(onTimeChangedCallback: OnTimeChangedCallback?) {
        this.onTimeChangedCallback = onTimeChangedCallback
    }

    override fun onScrollingStarted(wheel: Gallery) {
    }

    /**
     * Matches the stopped wheel by reference and forwards its value; a wheel that matches none of
     * the three is ignored.
     */
    override fun onScrollingFinished(wheel: Gallery) {
        if (wheel == hoursPicker) {
            // selectedItem is the adapter's getItem value, so in 12-hour mode index 494 gives 494
            // % 12 = 2 and the string 02.
            getHourAsString(hoursPicker.selectedItem as Int)?.let { onTimeChangedCallback?.onHourChanged(it) }
        } else if (wheel == minutesPicker) {
            getMinuteAsString(minutesPicker.selectedItem as Int)?.let { onTimeChangedCallback?.onMinuteChanged(it) }
        } else if (wheel == amPmPicker) {
            // Index 0 is the AM entry, so true means AM.
            val isAmStr = amPmPicker.selectedItemPosition == 0
            onTimeChangedCallback?.onAMChanged(isAmStr)
        }
    }

    /**
     * The animated flag reaches the hour and minute wheels only; the AM/PM selection is set
     * without it.
     */
    fun updatePicker(time: TimeInterval, animated: Boolean) {
        // Example: 14:37 gives hour index 14 + 480 = 494, shown as 14 in 24-hour mode (494 % 24)
        // and as 02 in 12-hour mode (494 % 12).
        hoursPicker.setSelection(time.hourComponent + hourIndexOffset(), animated)
        // Minutes snap down to a multiple of five: 37 / 5 = 7, index 487, and 487 % 12 = 7 shows
        // 35.
        minutesPicker.setSelection(time.minuteComponent / 5 + minuteIndexOffset(), animated)
        if (!calUtil.use24Hours)
            if (time.hourComponent > 11)
                amPmPicker.setSelection(1)
            else
                amPmPicker.setSelection(0)
    }

    /**
     * Pads values below 10 with a leading zero, so 7 becomes 07 while 12 stays 12.
     */
    private fun getHourAsString(i: Int): String? {
        var hour: String = i.toString()
        if (hour.length == 1)
            hour = "0$hour"
        return hour
    }

    /**
     * Same zero padding for minutes, so 5 becomes 05.
     */
    private fun getMinuteAsString(i: Int): String? {
        var minute: String = i.toString()
        if (minute.length == 1)
            minute = "0$minute"
        return minute
    }

    /**
     * Hour labels repeat every 24 items in 24-hour mode and every 12 in 12-hour mode, where
     * remainder 0 is shown as 12.
     */
    inner class HourAdapter : BaseAdapter() {
        override fun getItem(position: Int): Any {
            return if (calUtil.use24Hours) {
                position % 24
            } else {
                val hourOfHalfDay = position % 12
                if (hourOfHalfDay == 0)
                    12
                else
                    hourOfHalfDay
            }
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            // The large count makes the wheel appear endless; the highest index updatePicker sets,
            // 23 + 480 = 503, stays well below it.
            return 1000
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: TextView
            val holder: PickerViewHolder
            // Reuses a recycled view and the holder stored in its tag when one is given, otherwise
            // builds a new label and stores its holder.
            if (convertView == null) {
                view = createPickerViewHolder()
                holder = PickerViewHolder(view)
                view.tag = holder
            } else {
                view = convertView as TextView
                holder = view.tag as PickerViewHolder
            }
            holder.label.text = getHourAsString(
                getItem(position) as Int
            )
            return view
        }

    }

    inner class MinuteAdapter : BaseAdapter() {

        override fun getItem(position: Int): Any {
            // Twelve entries per cycle, 0 to 55 in steps of five.
            return 5 * (position % 12)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return 1000
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: TextView
            val holder: PickerViewHolder
            if (convertView == null) {
                view = createPickerViewHolder()
                holder = PickerViewHolder(view)
                view.tag = holder
            } else {
                view = convertView as TextView
                holder = view.tag as PickerViewHolder
            }
            holder.label.text = getMinuteAsString(
                getItem(position) as Int
            )
            return view
        }
    }

    inner class AmPmAdapter : BaseAdapter() {

        /**
         * Two fixed entries: index 0 is AM and index 1 is PM, labelled with the symbols from
         * calUtil.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return 2
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: TextView
            val holder: PickerViewHolder
            if (convertView == null) {
                view = createPickerViewHolder()
                holder = PickerViewHolder(view)
                view.tag = holder
            } else {
                view = convertView as TextView
                holder = view.tag as PickerViewHolder
            }
            holder.label.text = if (position == 0) calUtil.amSymbol else calUtil.pmSymbol
            return view
        }

    }

    /**
     * Builds a centred label in the theme's primary text colour, 18sp text and 32dp tall, with the
     * height converted to pixels for the layout params.
     */
    fun createPickerViewHolder(): TextView {
        val view = TextView(context)
        view.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, context))
        view.gravity = Gravity.CENTER
        view.textSize = 18f
        val layoutParams = Gallery.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            viewUtil.dpToPx(32f),
        )
        view.layoutParams = layoutParams
        return view
    }

    // The wheels show 1000 repeating items; starting near the middle lets them scroll both ways.
    fun hourIndexOffset(): Int {
        // 480 is a multiple of both 12 and 24, so this index is hour 0, shown as 00 in 24-hour
        // mode or as 12 in 12-hour mode.
        return 480
    }

    fun minuteIndexOffset(): Int {
        // 480 % 12 = 0, so this index shows minute 00.
        return 480
    }

    override fun onBottomScrollingOffsetChanged(gallery: Gallery, newOffset: Int) {
    }

    /**
     * Kept in the view's tag so a recycled view can be relabelled without a new lookup.
     */
    private class PickerViewHolder(row: TextView) {
        val label: TextView = row
    }

}
