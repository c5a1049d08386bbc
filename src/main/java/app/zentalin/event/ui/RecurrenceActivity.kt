/*
 * Lets the user choose how an event repeats, from fixed presets (never, every week, every two
 * weeks, monthly, yearly) or a separate custom screen, and returns the chosen rule as a string.
 * The incoming rule string and day are parsed into a working RecurrenceRule in onCreate. Binding
 * marks the row that matches that rule's type and installs each row's click handler. A preset
 * click edits or clears the rule and calls didSelectOption, which serialises it and finishes. The
 * Custom row opens CustomRecurrenceActivity, whose result is re-parsed here without closing this
 * screen.
 */
package app.zentalin.event.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContract
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.RecurrenceFrequency
import app.zentalin.common.utils.RecurrenceRule
import app.zentalin.common.utils.RecurrenceType
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType

/**
 * The list and adapter used here are inherited from BaseSettingsActivity; this class fills the
 * rows and builds and binds the option cells.
 */
class RecurrenceActivity : BaseSettingsActivity() {

    /**
     * Input for Contract: the current rule string and the day the event falls on, either of which
     * may be null.
     */
    data class Params(val recurrenceRule: String?, val selectedDay: CalendarDay?)

    /**
     * Used for every option row. The leading image is the selection mark, and the detail image is
     * shown only on the Custom row. The click listener is cleared at creation because binding
     * installs one per position.
     */
    open class RecurrenceCellHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.recurrence_cell_image)
        val label: TextView = view.findViewById(R.id.recurrence_cell_label)
        val detailImage: ImageView = view.findViewById(R.id.recurrence_cell_detail_image)
        init {
            view.setOnClickListener(null)
        }
    }

    /**
     * Working rule that the rows edit; the Never row sets it to null.
     */
    private var rule: RecurrenceRule? = null
    private var recurrenceRuleString: String? = null
    private var selectedDay: CalendarDay? = null
    /**
     * Row ids double as adapter positions, because one header sits at position 0 and rows follow
     * in this order (ROW_WEEK is at position 2). Binding compares position against these values,
     * so they must match the order in which rebuildList adds rows.
     */
    private var ROW_NEVER = 1
    private var ROW_WEEK = 2
    private var ROW_2_WEEKS = 3
    private var ROW_MONTH = 4
    private var ROW_YEAR = 5
    private var ROW_SEP = 6
    private var ROW_CUSTOM = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recurrenceRuleString = intent.getStringExtra("recurrenceRule")
        // 0 is the default when the extra is absent, so a stored value of 0 is treated as no
        // selected day.
        val selectedDayInt = intent.getIntExtra("selectedDay", 0)
        if (selectedDayInt != 0) {
            selectedDay = CalendarDay(selectedDayInt)
        }

        // Turns the incoming string into the rule that binding compares against and the preset
        // clicks modify.
        rule = RecurrenceUtil.get(applicationContext).parseForDay(recurrenceRuleString, selectedDay)

        rebuildList()
    }

    fun rebuildList() {
        list.clear()
        // list.size is 0 at this point, so the top header gets id 0 and occupies position 0.
        list.add(BaseTableCell(list.size, BaseSettingsCellType.HEADER_NO_TEXT.id))

        list.add(BaseTableCell(ROW_NEVER, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_WEEK, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_2_WEEKS, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_MONTH, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_YEAR, BaseSettingsCellType.CUSTOM_1.id))
        // ROW_SEP is a blank header separating the presets from Custom; it gets a header holder,
        // so binding returns early for it.
        list.add(BaseTableCell(ROW_SEP, BaseSettingsCellType.HEADER_NO_TEXT.id))
        list.add(BaseTableCell(ROW_CUSTOM, BaseSettingsCellType.CUSTOM_1.id))

        // Redraws every row so the selection mark follows the current rule.
        adapter.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.recurrence_cell, false)
            return RecurrenceCellHolder(view)
        }
        // null lets the table adapter make the header and text rows.
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Shared end of every preset click: the rule, or null for Never, is serialised into the result
     * and the screen closes with the slide-out animation.
     */
    fun didSelectOption() {
        rebuildList()
        val intent = Intent()
        intent.putExtra("recurrenceRule", RecurrenceUtil.get(applicationContext).stringFrom(rule))
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
    }

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is the top header, and the holder check below skips the separator header as
        // well.
        if (position > 0) {
            if (holder !is RecurrenceCellHolder) return
            val activity = this
            // Recomputed on each bind, so rebinding after a rule change moves the mark.
            val ruleType = RecurrenceUtil.get(applicationContext).ruleTypeFor(rule)
            var isSelected = false
            // Reset here because holders are recycled; only the Custom branch shows the detail
            // image again.
            holder.detailImage.visibility = View.INVISIBLE

            // mark the row that matches the current rule
            when (ruleType) {
                RecurrenceType.never -> if (position == ROW_NEVER) {
                    isSelected = true
                    holder.itemView.setOnClickListener {
                        activity.rule = null
                    }
                }
                RecurrenceType.weekly -> isSelected = (position == ROW_WEEK)
                RecurrenceType.two_weekly -> isSelected = (position == ROW_2_WEEKS)
                RecurrenceType.monthly -> isSelected = (position == ROW_MONTH)
                RecurrenceType.yearly -> isSelected = (position == ROW_YEAR)
                RecurrenceType.custom -> isSelected = (position == ROW_CUSTOM)
            }

            // Each branch sets the label and replaces the row's click listener, so a recycled
            // holder never keeps another row's action.
            if (position == ROW_WEEK) {
                holder.label.text = getString(R.string.every_week)
                holder.itemView.setOnClickListener {
                    // An existing rule is reused, so any fields not assigned in the block below
                    // keep their previous values; a new RecurrenceRule is created only when the
                    // rule was null.
                    rule = rule ?: RecurrenceRule()
                    rule?.apply {
                        frequency = RecurrenceFrequency.weekly
                        interval = null
                        moveWeekend = 0
                        lastDayOfMonth = false
                    }
                    activity.didSelectOption()
                }
            } else if (position == ROW_2_WEEKS) {
                holder.label.text = getString(R.string.every_2_weeks)
                holder.itemView.setOnClickListener {
                    rule = rule ?: RecurrenceRule()
                    rule?.apply {
                        frequency = RecurrenceFrequency.weekly
                        // Every two weeks is stored as weekly with interval 2, whereas the other
                        // presets clear interval to null.
                        interval = 2
                        moveWeekend = 0
                        lastDayOfMonth = false
                    }
                    activity.didSelectOption()
                }
            } else if (position == ROW_MONTH) {
                holder.label.text = getString(R.string.every_month)
                holder.itemView.setOnClickListener {
                    rule = rule ?: RecurrenceRule()
                    rule?.apply {
                        frequency = RecurrenceFrequency.monthly
                        interval = null
                        moveWeekend = 0
                        lastDayOfMonth = false
                    }
                    activity.didSelectOption()
                }
            } else if (position == ROW_YEAR) {
                holder.label.text = getString(R.string.every_year)
                holder.itemView.setOnClickListener {
                    rule = rule ?: RecurrenceRule()
                    rule?.apply {
                        frequency = RecurrenceFrequency.yearly
                        interval = null
                        moveWeekend = 0
                        lastDayOfMonth = false
                    }
                    activity.didSelectOption()
                }
            } else if (position == ROW_NEVER) {
                holder.label.text = getString(R.string.Never)
                holder.itemView.setOnClickListener {
                    // Never clears the rule entirely rather than setting a frequency.
                    rule = null
                    activity.didSelectOption()
                }
            } else if (position == ROW_CUSTOM) {
                holder.label.text = getString(R.string.Custom)
                holder.detailImage.visibility = View.VISIBLE
                ViewUtil.colorImageSecondary(holder.detailImage, holder.detailImage.context)

                holder.itemView.setOnClickListener {
                    // Custom hands the current rule and day to CustomRecurrenceActivity and waits
                    // for its result instead of finishing.
                    val intent = Intent(activity.applicationContext, CustomRecurrenceActivity::class.java)
                    intent.putExtra("recurrenceRule", RecurrenceUtil.get(activity.applicationContext).stringFrom(rule))
                    intent.putExtra("selectedDay", selectedDay?.toDateInt())
                    activity.startActivityForResult(intent, 99)
                    activity.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
                }
            }

            // INVISIBLE rather than GONE keeps the mark's space, so labels stay aligned across
            // rows.
            if (isSelected) {
                holder.image.visibility = View.VISIBLE
            } else {
                holder.image.visibility = View.INVISIBLE
            }
            ViewUtil.colorImageSecondary(holder.image, holder.image.context)
        }
    }

    override fun headline(): String {
        return applicationContext.getString(R.string.Repeat)
    }

    /**
     * No requestCode check: any RESULT_OK result that carries data is treated as a new rule
     * string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            recurrenceRuleString = data.getStringExtra("recurrenceRule")
            // Re-parses against the same selectedDay, so the list then marks whichever type the
            // returned rule has, for example Custom.
            rule = RecurrenceUtil.get(applicationContext).parseForDay(recurrenceRuleString, selectedDay)
            rebuildList()
            val intent = Intent()
            intent.putExtra("recurrenceRule", RecurrenceUtil.get(applicationContext).stringFrom(rule))
            // The result is set without finishing, so the user stays here with the new selection
            // shown, and the rule is returned when the screen closes.
            setResult(Activity.RESULT_OK, intent)
        }
    }

    /**
     * Launches this screen with the extras that onCreate reads and turns the reply into the rule
     * string.
     */
    class Contract : ActivityResultContract<Params, String?>() {
        override fun createIntent(context: Context, input: Params): Intent {
            return Intent(context, RecurrenceActivity::class.java).apply {
                putExtra("recurrenceRule", input.recurrenceRule)
                putExtra("selectedDay", input.selectedDay?.toDateInt())
            }
        }
        override fun parseResult(resultCode: Int, intent: Intent?): String? {
            // Any result other than RESULT_OK, such as a back press without a selection, yields
            // null even if an intent is present.
            return if (resultCode != Activity.RESULT_OK) null else intent?.getStringExtra("recurrenceRule")
        }
    }
}
