/*
 * Lets the user pick the date range for a PDF export and hands it back to the caller. The range
 * type, start and end arrive as intent extras and are held as CalendarDay fields. They are
 * returned as date ints with RESULT_OK when Back is pressed. Month and year ranges show scrolling
 * pickers fed from galleryList and galleryList2, and a custom range shows Start and End rows that
 * open date dialogs. rebuildList sets the row order, and onBindSettingsViewHolder picks each row's
 * content by holder type and position, so the two must agree.
 */
package app.zentalin.pdf

import app.zentalin.common.utils.calUtil
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.view.gallery.Gallery
import java.util.ArrayList

class PdfRangeActivity : app.zentalin.settings.BaseSettingsActivity() {

	lateinit var rangeType : PdfRange
	/**
	 * Both year lists span FIRST_YEAR..LAST_YEAR, 81 entries. A year's list index is year minus
	 * FIRST_YEAR, so the current year sits at index 40.
	 */
	val FIRST_YEAR = app.zentalin.common.domain.model.CalendarDay.fromDate(java.util.Date()).year - 40
	private val LAST_YEAR = app.zentalin.common.domain.model.CalendarDay.fromDate(java.util.Date()).year + 40
	private val galleryList : MutableList<String> = ArrayList()
	private val galleryList2 : MutableList<String> = ArrayList()
	var rangeStart : app.zentalin.common.domain.model.CalendarDay = app.zentalin.common.domain.model.CalendarDay()
	private var rangeEnd : app.zentalin.common.domain.model.CalendarDay = app.zentalin.common.domain.model.CalendarDay()

	override fun onCreate(savedInstanceState : Bundle?) {
		// The extras are read before super.onCreate, so the fields are set if the base class uses
		// them there. An int that PdfRange.fromInt doesn't map makes !! throw.
		rangeType = PdfRange.fromInt(intent.getIntExtra("rangeType", 0))!!
		rangeStart = app.zentalin.common.domain.model.CalendarDay(intent.getIntExtra("rangeStart", 0))
		rangeEnd = app.zentalin.common.domain.model.CalendarDay(intent.getIntExtra("rangeEnd", 0))
		super.onCreate(savedInstanceState)

		// Back returns the chosen range to the caller
		onBackPressedDispatcher.addCallback(this) {
			// Back always reports RESULT_OK with the current range, in the same int forms the
			// extras were read in.
			val intent = Intent()
			intent.putExtra("rangeStart", rangeStart.toDateInt())
			intent.putExtra("rangeEnd", rangeEnd.toDateInt())
			intent.putExtra("rangeType", rangeType.value)
			setResult(Activity.RESULT_OK, intent)
			finish()
			overridePendingTransition()
		}

		when (rangeType) {
			PdfRange.month -> {
				for (i in 1..12) {
					// Only the month name is used, so the fixed day and year don't matter; list
					// index i-1 holds month i.
					galleryList.add(this@PdfRangeActivity.calUtil().formatMonthLong(app.zentalin.common.domain.model.CalendarDay(1, i, 2020)))
				}

				for (i in FIRST_YEAR..LAST_YEAR) {
					galleryList2.add(i.toString())
				}
			}
			PdfRange.year -> {
				for (i in FIRST_YEAR..LAST_YEAR) {
					galleryList.add(i.toString())
				}
			}
			else -> {}
		}
		rebuildList()
	}

	fun rebuildList() {
		list.clear()

		// Month rows are header, month picker, header, year picker and footer at positions 0–4.
		// Year rows are header, year picker and footer. Custom rows are header, Start, End and
		// footer.
		list.add(app.zentalin.common.utils.BaseTableCell(list.size, app.zentalin.settings.BaseSettingsCellType.HEADER_NO_TEXT.id))
		if (galleryList.isNotEmpty()) list.add(app.zentalin.common.utils.BaseTableCell(list.size, app.zentalin.settings.BaseSettingsCellType.CUSTOM_1.id))
		if (galleryList2.isNotEmpty()) {
			list.add(app.zentalin.common.utils.BaseTableCell(list.size, app.zentalin.settings.BaseSettingsCellType.HEADER_NO_TEXT.id))
			list.add(app.zentalin.common.utils.BaseTableCell(list.size, app.zentalin.settings.BaseSettingsCellType.CUSTOM_1.id))
		}
		if (rangeType == PdfRange.custom) {
			list.add(app.zentalin.common.utils.BaseTableCell(list.size, app.zentalin.settings.BaseSettingsCellType.TEXT.id))
			list.add(app.zentalin.common.utils.BaseTableCell(list.size, app.zentalin.settings.BaseSettingsCellType.TEXT.id))
		}
		list.add(app.zentalin.common.utils.BaseTableCell(list.size, app.zentalin.settings.BaseSettingsCellType.FOOTER.id))
		adapter.notifyDataSetChanged()
		updateSubHeadline()
	}

	override fun headline() = applicationContext.getString(R.string.Range)

	override fun subHeadline() : String? {
		if (rangeType == PdfRange.custom) {
			// Counts the days with daysInRange over start and end.
			return this@PdfRangeActivity.calUtil().daysInRange(rangeStart.toDate(), rangeEnd.toDate()).toString() + " " + getString(R.string.Days)
		} else {
			return null
		}
	}

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder? {
		if (viewType == app.zentalin.settings.BaseSettingsCellType.CUSTOM_1.id) {
			val view = parent.inflate(R.layout.report_range_settings_picker_cell, attachToRoot = false)

			// The cast throws if recyclerView is not a SkipDragRecyclerView.
			val holder = RangeSettingsCellHolder(view)
			(recyclerView as app.zentalin.common.ui.view.SkipDragRecyclerView).skipDragViews.add(holder.picker)
			return holder
		} else {
			return super.onCreateViewHolder(parent, viewType)
		}
	}

	open class RangeSettingsCellHolder(view : View) : RecyclerView.ViewHolder(view) {
		lateinit var picker : Gallery

		init {
			view.setOnClickListener(null)
			picker = view.findViewById(R.id.report_range_settings_picker)
		}
	}

	override fun onBindSettingsViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
		if (holder is app.zentalin.settings.BaseSettingsActivity.BaseSettingsHeaderSmallHolder) {
			// The label is reset because holders are reused; only the top header of a month or
			// year range reads Starts.
			holder.label.text = ""
			if (rangeType != PdfRange.custom && position == 0) holder.label.text = getString(R.string.Starts)
		} else if (holder is app.zentalin.settings.BaseSettingsActivity.BaseSettingsCellHolder)
			// In a custom range, Start is position 1 and End is position 2.
			if (position == 1) {
				holder.label.text = getString(R.string.Start)
				holder.value.text = this@PdfRangeActivity.calUtil().formatDayMonthYearShort(rangeStart.toDate())
				holder.itemView.setOnClickListener {
					showStartDateDialog()
				}
			} else {
				holder.label.text = getString(R.string.End)
				holder.value.text = this@PdfRangeActivity.calUtil().formatDayMonthYearShort(rangeEnd.toDate())
				holder.itemView.setOnClickListener {
					showEndDateDialog()
				}
			}
		else if (holder is RangeSettingsCellHolder) {
			if (position == 1) {
				var i = 0
				when (rangeType) {
					PdfRange.month -> {
						// The initial index is month minus 1 or year minus FIRST_YEAR; for
						// example, a start in FIRST_YEAR+5 selects index 5.
						i = rangeStart.month - 1
					}
					PdfRange.year -> {
						i = rangeStart.year - FIRST_YEAR
					}
					else -> {}
				}
				app.zentalin.common.ui.view.GenericPickerHelper(holder.picker, galleryList, i).callback = (object : app.zentalin.common.ui.view.OnPickerChangedCallback {
					override fun onPickerChanged(position : Int) {
						when (rangeType) {
							PdfRange.month -> {
								// A pick keeps the day number and sets end equal to start. The
								// list is not rebuilt here.
								rangeStart = app.zentalin.common.domain.model.CalendarDay(rangeStart.number, position + 1, rangeStart.year)
								rangeEnd = rangeStart
							}
							PdfRange.year -> {
								rangeStart = app.zentalin.common.domain.model.CalendarDay(rangeStart.number, rangeStart.month, FIRST_YEAR + position)
								rangeEnd = rangeStart
							}
							else -> {}
						}
					}
				})
			} else {
				var i = 0
				when (rangeType) {
					PdfRange.month -> {
						// The second picker exists only for month ranges and holds years, so only
						// the year changes.
						i = rangeStart.year - FIRST_YEAR
					}
					else -> {}
				}
				app.zentalin.common.ui.view.GenericPickerHelper(holder.picker, galleryList2, i).callback = (object : app.zentalin.common.ui.view.OnPickerChangedCallback {
					override fun onPickerChanged(position : Int) {
						when (rangeType) {
							PdfRange.month -> {
								rangeStart = app.zentalin.common.domain.model.CalendarDay(rangeStart.number, rangeStart.month, FIRST_YEAR + position)
								rangeEnd = rangeStart
							}
							else -> {}
						}
					}
				})
			}
		}
	}

	fun showStartDateDialog() {
		DatePickerDialog(
			this, if (app.zentalin.common.utils.ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar, { _, year, monthOfYear, dayOfMonth ->
				rangeStart = app.zentalin.common.domain.model.CalendarDay(dayOfMonth, monthOfYear + 1, year)
				// Moving the end forward keeps start no later than end, compared as date ints.
				// rebuildList then refreshes the rows and the day count.
				if (rangeEnd.toDateInt() < rangeStart.toDateInt()) rangeEnd = rangeStart
				rebuildList()
			}, rangeStart.year, rangeStart.month - 1, rangeStart.number
		).show()
	}

	fun showEndDateDialog() {
		DatePickerDialog(
			this, if (app.zentalin.common.utils.ViewUtil.isDarkMode(this)) R.style.Calendar_Dark else R.style.Calendar, { _, year, monthOfYear, dayOfMonth ->
				rangeEnd = app.zentalin.common.domain.model.CalendarDay(dayOfMonth, monthOfYear + 1, year)
				// This mirrors the start dialog: for example, with the start on day 10 and the end
				// picked on day 5, both become day 5.
				if (rangeEnd.toDateInt() < rangeStart.toDateInt()) rangeStart = rangeEnd
				rebuildList()
			}, rangeEnd.year, rangeEnd.month - 1, rangeEnd.number
		).show()
	}
}
