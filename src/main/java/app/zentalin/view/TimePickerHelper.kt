/*
 * Drives three wheel pickers for hour, minute and AM/PM. It installs adapters that repeat their
 * values across 1000 rows, positions each wheel from a TimeInterval, and turns finished scrolls
 * into string or boolean callbacks. Selection indices start from a fixed offset of 480. Because
 * 480 is a multiple of both 24 and 12, the offset plus a value lands on that value. When CalUtil
 * reports 24-hour use, the AM/PM wheel is hidden and gets no adapter. Changes go to the callback
 * set through setOnTimeChangedCallback, and with none set, scroll ends are ignored.
 */
package app.zentalin.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.zentalin.R
import app.zentalin.util.CalUtil
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.view.gallery.Gallery
import app.zentalin.view.gallery.OnScrollListener
import java.util.ArrayList

class TimePickerHelper(private val hoursPicker: Gallery,
                       private val minutesPicker: Gallery,
					       private val amPmPicker: Gallery,
					       time: TimeInterval) : OnScrollListener {

	private val context = hoursPicker.context
	private var color: String = ""
	private var abbreviation: String = ""
	/**
	 * Public to read but set only here; use24Hours decides the hour labels, whether the AM/PM
	 * wheel is shown and whether updatePicker touches it.
	 */
	var calUtil: CalUtil = CalUtil[context]
		private set
	private var onTimeChangedCallback: OnTimeChangedCallback? = null

	private val viewUtil: ViewUtil = ViewUtil[context]

	init {
		hoursPicker.adapter = HourAdapter()
		hoursPicker.setCallbackDuringFling(false)
		minutesPicker.adapter = MinuteAdapter()
		minutesPicker.setCallbackDuringFling(false)
		updatePicker(time, false)

		if (calUtil.use24Hours) {
			amPmPicker.visibility = View.GONE
		} else {
			amPmPicker.adapter = AmPmAdapter()
			amPmPicker.setCallbackDuringFling(false)
			// Hours 12 to 23 select row 1 (PM); hours 0 to 11 select row 0 (AM).
			if (time.hourComponent > 11) {
				amPmPicker.setSelection(1)
			} else {
				amPmPicker.setSelection(0)
			}
		}

		// Listeners are attached only after every initial selection has been made.
		minutesPicker.listener = this
		hoursPicker.listener = this
		amPmPicker.listener = this
	}

	fun setOnTimeChangedCallback(onTimeChangedCallback: OnTimeChangedCallback?) {
		this.onTimeChangedCallback = onTimeChangedCallback
	}

	/**
	 * Returns hours, minutes and AM/PM in that order, and the AM/PM wheel is included even when it
	 * is hidden in 24-hour mode.
	 */
	fun scrollingViews(): ArrayList<Gallery?> {
		val views: ArrayList<Gallery?> = ArrayList()
		views.add(hoursPicker)
		views.add(minutesPicker)
		views.add(amPmPicker)
		return views
	}

	override fun onScrollingStarted(wheel: Gallery) {
	}

	override fun onBottomScrollingOffsetChanged(wheel: Gallery, bottomOffsetPx: Int) {
	}

	override fun onScrollingFinished(wheel: Gallery) {

		// Each branch reads the wheel's current item and zero-pads single digits, so 7 becomes
		// "07"; in 12-hour mode the hour sent is 1 to 12, not 0 to 23.
		if (wheel === hoursPicker) {
			//extract value
			val hour = (hoursPicker.selectedItem as Int).toString()
			var v = hour
			if (v.length == 1) {
				v = "0$v"
			}
			onTimeChangedCallback?.onHourChanged(v)
		} else if (wheel === minutesPicker) {
			//extract value
			val minute = (minutesPicker.selectedItem as Int).toString()
			var v = minute
			if (v.length == 1) {
				v = "0$v"
			}
			onTimeChangedCallback?.onMinuteChanged(v)
		} else if (wheel === amPmPicker) {
			//extract value
			val selected = amPmPicker.selectedItemPosition
			// Row 0 shows the AM symbol, so true means AM.
			onTimeChangedCallback?.onAMChanged(selected == 0)
		}
	}

	fun updatePicker(time: TimeInterval, animate: Boolean) {
		// With the 480 offset, hour 14 gives index 494, and 494 % 24 = 14 in HourAdapter.
		var index = hourIndexOffset() + time.hourComponent
		hoursPicker?.setSelection(index, animate)

		val minOffset = minuteIndexOffset()
		// Minutes are cut to the 5-minute grid: 37 / 5 = 7 gives index 487, and 487 % 12 * 5 = 35
		// is shown.
		index = minOffset + time.minuteComponent / 5
		minutesPicker?.setSelection(index, animate)

		if (!calUtil.use24Hours) {
			if (time.hourComponent > 11) {
				amPmPicker?.setSelection(1)
			} else {
				amPmPicker?.setSelection(0)
			}
		}

	}

	/**
	 * Builds a centred row 32 dp high, used by all three adapters as both the row view and its
	 * holder's label.
	 */
	fun createPickerViewHolder(): TextView {
		val row = TextView(context)
		row.setTextColor(ViewUtil.getStyledColor(R.attr.textColorPrimary, context))
		row.gravity = Gravity.CENTER
		row.setTextSize(18.0f)
		row.layoutParams = Gallery.LayoutParams(-1, viewUtil.dpToPx(32f))
		return row
	}

	inner class HourAdapter : BaseAdapter() {

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

			val row: TextView
			val holder: PickerViewHolder
			// A recycled row carries the PickerViewHolder that was stored in its tag when the row
			// was created.
			if (convertView == null) {
				row = createPickerViewHolder()
				holder = PickerViewHolder(row)
				row.tag = holder
			} else {
				row = convertView as TextView
				holder = row.tag as PickerViewHolder
			}

			val t = getItem(position).toString()
            holder.label.text = if (t.length == 1) "0$t" else t

            return row
		}

		override fun getItem(position: Int): Any {
			if (calUtil.use24Hours) {
				return position % 24
			}

			val hour24 = position % 24

			// Maps the 24-hour cycle to 12-hour labels: positions giving 0 or 12 show 12, and 13
			// shows 1.
			return if (hour24 % 12 == 0) 12 else hour24 % 12
		}

		override fun getCount(): Int {
			// Index 480 sits inside these 1000 rows, so selected rows have neighbours on both
			// sides.
			return 1000
		}

		override fun getItemId(position: Int): Long {
			return position.toLong()
		}
	}

	inner class MinuteAdapter : BaseAdapter() {

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

			val row: TextView
			val holder: PickerViewHolder
			if (convertView == null) {
				row = createPickerViewHolder()
				holder = PickerViewHolder(row)
				row.tag = holder
			} else {
				row = convertView as TextView
				holder = row.tag as PickerViewHolder
			}

			val t = getItem(position).toString()
            holder.label.text = if (t.length == 1) "0$t" else t

            return row
		}

		override fun getItem(position: Int): Any {
			// Twelve steps of five minutes, 0 to 55, repeat every 12 rows.
			return position % 12 * 5
		}

		override fun getCount(): Int {
			return 1000
		}

		override fun getItemId(position: Int): Long {
			return position.toLong()
		}
	}

	inner class AmPmAdapter : BaseAdapter() {

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

			val row: TextView
			val holder: PickerViewHolder
			if (convertView == null) {
				row = createPickerViewHolder()
				holder = PickerViewHolder(row)
				row.tag = holder
			} else {
				row = convertView as TextView
				holder = row.tag as PickerViewHolder
			}

			// Only rows 0 and 1 exist, matching the indices set in init and updatePicker.
			holder.label.text = if (position == 0) calUtil.amSymbol else calUtil.pmSymbol

			return row
		}

		override fun getItem(position: Int): Any {
			return position
		}

		override fun getCount(): Int {
			return 2
		}

		override fun getItemId(position: Int): Long {
			return position.toLong()
		}
	}

	/**
	 * Wraps the row itself, so label is the same TextView the adapter returns.
	 */
	private class PickerViewHolder(row: TextView) {
		val label: TextView = row
	}

	/**
	 * The two offsets must stay multiples of their cycles (12 for minutes, 24 for hours) and below
	 * 1000, or offset plus value would select the wrong label.
	 */
	fun minuteIndexOffset(): Int {
		return 480
	}

	fun hourIndexOffset(): Int {
		return 480
	}
}
