/*
 * Wires two Gallery wheels into a duration picker: one for whole hours from 0 up to maxHours, and
 * one for minutes in steps of 5. The constructor installs adapters, shows the initial interval,
 * then registers this helper as both wheels' scroll listener. When either wheel stops,
 * onScrollingFinished builds a TimeInterval from both selections and passes it to callback.
 * maxHours is divided by 3600 to get the hour count, so it is compared and handled in seconds.
 */
package app.zentalin.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.zentalin.Constants
import app.zentalin.R
import app.zentalin.util.CalUtil
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.view.gallery.Gallery
import app.zentalin.view.gallery.OnScrollListener

class DurationPickerHelper(hoursPicker: Gallery,minutesPicker: Gallery, time: TimeInterval, maxHours: Double):
OnScrollListener{

    private lateinit var hoursPicker: Gallery
    private lateinit var minutesPicker: Gallery
    private lateinit var context: Context
    private var color: String = ""
    private var abbreviation: String = ""
    private lateinit var viewUtil: ViewUtil
    private lateinit var calUtil: CalUtil
    private var maxHours = Constants.HOURS_24_TIME_INTERVALL
    var callback: OnDurationChangedCallback? = null

    init {
        context = hoursPicker.context
        viewUtil = ViewUtil.get(context)
        calUtil = CalUtil.get(context)
        this.maxHours = maxHours
        this.hoursPicker = hoursPicker
        this.minutesPicker = minutesPicker
        hoursPicker.setAdapter(HourAdapter())
        hoursPicker.callbackDuringFling = false
        minutesPicker.setAdapter(MinuteAdapter())
        minutesPicker.callbackDuringFling = false

        // Listeners are attached only after the initial selection, so any scroll events from that
        // selection do not reach this helper.
        updatePicker(time, false)
        minutesPicker.setListener(this)
        hoursPicker.setListener(this)
    }

    fun getMaxHours(): Double{
        return maxHours
    }

    /**
     * Returns a new list on each call, holding the hours wheel first and then the minutes wheel.
     */
    fun scrollingViews(): ArrayList<Gallery>{
        val galleries = ArrayList<Gallery>()
        galleries.add(hoursPicker)
        galleries.add(minutesPicker)
        return galleries
    }

    fun updatePicker(time: TimeInterval, animate: Boolean) {
        var start = time.hours
        // Only an interval exactly equal to the maximum is mapped to the top hour entry. For
        // example, 86400 gives 24.
        if (time.value == maxHours) {
            start = (maxHours / 60 / 60).toInt()
        }
        hoursPicker.setSelection(start, animate)
        // The minute index is the minute component divided by 5, so 37 minutes selects index 7,
        // which shows 35.
        minutesPicker.setSelection(time.minuteComponent / 5, animate)
    }

    override fun onScrollingFinished(wheel: Gallery) {
        // At the top hour the minutes are forced to 0, so the duration does not go past the
        // maximum.
        if (hoursPicker.selectedItem == (maxHours / 60 / 60).toInt()) {
            minutesPicker.setSelection(0)
        }
        // Both selected items are cast to Int, so the wheels must hold Int items.
        callback?.onDurationChanged(TimeInterval().addHours(hoursPicker.selectedItem as Int).addMinutes(minutesPicker.selectedItem as Int))
    }

    override fun onScrollingStarted(gallery: Gallery?) {
    }

    override fun onBottomScrollingOffsetChanged(gallery: Gallery?, scrollingOffset: Int){

    }

    fun createPickerViewHolder(): TextView {
        val textView = TextView(context)
        textView.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, context))
        textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        textView.textSize = 18f
        // Rows are 32 dp high and span the full width of the Gallery.
        val rowHeight = viewUtil.dpToPx(32f)
        val lp = Gallery.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight)
        textView.layoutParams = lp
        return textView
    }

    inner class HourAdapter : android.widget.BaseAdapter() {

        override fun getCount(): Int {
            // The extra entry holds the maximum itself. For example, 86400 seconds gives entries 0
            // through 24, which is 25 items.
            return (maxHours / 60 / 60).toInt() + 1
        }

        override fun getItem(i: Int): Any {
            return i
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: PickerViewHolder
            val retval: TextView
            // Each new TextView stores its holder in its tag, and a recycled view reads the holder
            // back from there.
            if (convertView == null) {
                retval = createPickerViewHolder()
                viewHolder = PickerViewHolder(retval)
                retval.tag = viewHolder
            } else {
                retval = convertView as TextView
                viewHolder = retval.tag as PickerViewHolder
            }

            viewHolder.label.text = getItem(position).toString()
            return retval
        }
    }

    inner class MinuteAdapter : android.widget.BaseAdapter() {

        override fun getCount(): Int {
            // Twelve entries, 0 through 55 in steps of 5.
            return 12
        }

        override fun getItem(i: Int): Any {
            return i * 5
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: PickerViewHolder
            val retval: TextView
            if (convertView == null) {
                retval = createPickerViewHolder()
                viewHolder = PickerViewHolder(retval)
                retval.tag = viewHolder
            } else {
                retval = convertView as TextView
                viewHolder = retval.tag as PickerViewHolder
            }
            var text = getItem(position).toString()
            // Pads single digits, so 5 shows as 05.
            if (text.length < 2) text = "0$text"
            viewHolder.label.text = text
            return retval
        }
    }

    /**
     * Kept in each row's tag, so recycled rows reuse the label reference.
     */
    private class PickerViewHolder(row: TextView) {
        val label: TextView = row


    }


}
