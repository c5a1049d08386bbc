/*
 * Lets the user pick how an entry repeats: never, weekly, every two weeks, monthly, yearly, or a
 * custom rule. onCreate reads an encoded rule string and a day number from the launching intent,
 * and RecurrenceUtil parses them into a RecurrenceRule. Binding marks the row that matches the
 * rule's type and gives each row a click listener. Preset rows change the shared rule in place and
 * return its string form through didSelectOption. The custom row opens CustomRecurrenceActivity,
 * and onActivityResult parses what comes back and sets the result without finishing.
 */
package app.zentalin.calendar.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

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

class RecurrenceActivity : BaseSettingsActivity() {

    /**
     * Raw encoded rule as received, either from the launching intent or from the custom screen's
     * result.
     */
    private var recurrenceRuleString: String? = null
    /**
     * Shared state read by binding and changed by the click handlers; the Never row sets it to
     * null, and stringFrom turns it back into the string that is returned.
     */
    private var rule: RecurrenceRule? = null
    /**
     * Stays null when the intent has no "selectedDay" extra or it is 0.
     */
    private var selectedDay: CalendarDay? = null
    /**
     * These values equal the list positions the rows take in rebuildList: header 0, Never 1
     * through Year 5, separator 6, Custom 7. Binding compares the adapter position with them, so
     * the order in rebuildList must stay in step.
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
        val selectedDayInt = intent.getIntExtra("selectedDay", 0)
        // 0 is the getIntExtra default, so it is treated as "no day" and parseForDay gets null.
        if (selectedDayInt != 0) {
            selectedDay = CalendarDay(selectedDayInt)
        }
        // Parsing is tied to the day, so the same string can yield a different rule for a
        // different selectedDay.
        rule = RecurrenceUtil.get(applicationContext).parseForDay(recurrenceRuleString, selectedDay)

        rebuildList()
    }

    fun rebuildList() {
        // Clearing first lets this run again after a selection or a custom result without
        // duplicating rows.
        list.clear()
        // list.size is 0 right after clear, so the header gets id 0, which
        // onBindSettingsViewHolder skips.
        list.add(
                BaseTableCell(
                        list.size,
                        BaseSettingsCellType.HEADER_NO_TEXT.id
                )
        )
        list.add(
                BaseTableCell(
                        ROW_NEVER,
                        BaseSettingsCellType.CUSTOM_1.id
                )
        )
        list.add(
                BaseTableCell(
                        ROW_WEEK,
                        BaseSettingsCellType.CUSTOM_1.id
                )
        )
        list.add(
                BaseTableCell(
                        ROW_2_WEEKS,
                        BaseSettingsCellType.CUSTOM_1.id
                )
        )
        list.add(
                BaseTableCell(
                        ROW_MONTH,
                        BaseSettingsCellType.CUSTOM_1.id
                )
        )
        list.add(
                BaseTableCell(
                        ROW_YEAR,
                        BaseSettingsCellType.CUSTOM_1.id
                )
        )
        // The separator uses the header type, so the base class creates its holder and it never
        // becomes a RecurrenceCellHolder.
        list.add(
                BaseTableCell(
                        ROW_SEP,
                        BaseSettingsCellType.HEADER_NO_TEXT.id
                )
        )
        list.add(
                BaseTableCell(
                        ROW_CUSTOM,
                        BaseSettingsCellType.CUSTOM_1.id
                )
        )
        // The whole list is replaced, so every row is rebound and picks up the current rule.
        adapter.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RecyclerView.ViewHolder {
        // Only CUSTOM_1 rows use the recurrence cell layout; header and separator rows fall
        // through to the base implementation.
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val v: View = parent.inflate(R.layout.recurrence_cell, false)
            return RecurrenceCellHolder(v)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Rebuild list & send new recurrence rule back to the calling activity via intent to update edit
     * form text label
     */
    fun didSelectOption() {
        // Rebinds the rows against the updated rule before the result is built and the screen
        // closes.
        rebuildList()
        val intent = Intent()
        intent.putExtra(
                "recurrenceRule",
                RecurrenceUtil.get(applicationContext).stringFrom(rule)
        )
        setResult(Activity.RESULT_OK, intent)
        finish()
        // Runs after finish so the closing uses the slide-out animations.
        overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
    }

    override fun onBindSettingsViewHolder(
            holder: RecyclerView.ViewHolder,
            rawPosition: Int
    ) {
        // Stays false when the rule type matches none of the rows, which hides the image.
        var selected = false
        val position = rawPosition
        // Position 0 is the header row and has nothing to bind.
        if (position <= 0) {
            return
        }
        if (holder is RecurrenceCellHolder) {
            // Recomputed on every bind, so after rebuildList the marked row follows the current
            // rule.
            val ruleType = RecurrenceUtil.get(applicationContext).ruleTypeFor(rule)
            // Reset on each bind because holders are recycled; only the Custom branch shows it
            // again.
            holder.detailImage.visibility = View.INVISIBLE
            when (ruleType) {
                RecurrenceType.never -> {
                    selected = position == ROW_NEVER
                    if (selected) {
                        // make cell entirely clickable
                        holder.itemView.setOnClickListener {
                            rule = null
                        }
                    }
                }
                RecurrenceType.weekly -> {
                    selected = position == ROW_WEEK
                }
                RecurrenceType.two_weekly -> {
                    selected = position == ROW_2_WEEKS
                }
                RecurrenceType.monthly -> {
                    selected = position == ROW_MONTH
                }
                RecurrenceType.yearly -> {
                    selected = position == ROW_YEAR
                }
                RecurrenceType.custom -> {
                    selected = position == ROW_CUSTOM
                }
            }
            // Each branch sets the label and replaces the click listener, so a recycled holder
            // never keeps another row's handler.
            if (position == ROW_WEEK) {
                holder.label.text = getString(R.string.every_week)
                // make cell entirely clickable
                holder.itemView.setOnClickListener {
                    // With no existing rule a fresh one is created; otherwise the current rule
                    // object is changed in place.
                    if (rule == null) {
                        rule = RecurrenceRule()
                    }
                    rule!!.frequency = RecurrenceFrequency.weekly
                    // Resetting interval, moveWeekend and lastDayOfMonth drops options that a
                    // previous custom rule may have set, leaving a plain weekly rule.
                    rule!!.interval = null
                    rule!!.moveWeekend = 0
                    rule!!.lastDayOfMonth = false
                    didSelectOption()
                }
            } else if (position == ROW_2_WEEKS) {
                holder.label.text = getString(R.string.every_2_weeks)
                // make cell entirely clickable
                holder.itemView.setOnClickListener {
                    if (rule == null) {
                        rule = RecurrenceRule()
                    }
                    rule!!.frequency = RecurrenceFrequency.weekly
                    // Weekly frequency with interval 2 is how the "every two weeks" choice is
                    // encoded; the other presets use interval null.
                    rule!!.interval = 2
                    rule!!.moveWeekend = 0
                    rule!!.lastDayOfMonth = false
                    didSelectOption()
                }
            } else if (position == ROW_MONTH) {
                holder.label.text = getString(R.string.every_month)
                // make cell entirely clickable
                holder.itemView.setOnClickListener {
                    if (rule == null) {
                        rule = RecurrenceRule()
                    }
                    rule!!.frequency = RecurrenceFrequency.monthly
                    rule!!.interval = null
                    rule!!.moveWeekend = 0
                    rule!!.lastDayOfMonth = false
                    didSelectOption()
                }
            } else if (position == ROW_YEAR) {
                holder.label.text = getString(R.string.every_year)
                // make cell entirely clickable
                holder.itemView.setOnClickListener {
                    if (rule == null) {
                        rule = RecurrenceRule()
                    }
                    rule!!.frequency = RecurrenceFrequency.yearly
                    rule!!.interval = null
                    rule!!.moveWeekend = 0
                    rule!!.lastDayOfMonth = false
                    didSelectOption()
                }
            } else if (position == ROW_NEVER) {
                holder.label.text = getString(R.string.Never)
                // make cell entirely clickable
                holder.itemView.setOnClickListener {
                    // Clearing the rule means no recurrence; didSelectOption then returns the
                    // string for a null rule.
                    rule = null
                    didSelectOption()
                }
            } else if (position == ROW_CUSTOM) {
                holder.label.text = getString(R.string.Custom)
                holder.detailImage.visibility = View.VISIBLE
                // Tints the detail image that marks this row as opening a further screen.
                ViewUtil.colorImageSecondary(holder.detailImage, holder.detailImage.context)
                holder.itemView.setOnClickListener {
                    val intent = Intent(
                            applicationContext, CustomRecurrenceActivity::class.java
                    )
                    intent.putExtra(
                            "recurrenceRule",
                            RecurrenceUtil.get(
                                    applicationContext
                            ).stringFrom(rule)
                    )
                    // Null when the intent supplied no day.
                    intent.putExtra("selectedDay", selectedDay?.toDateInt())
                    // onActivityResult does not check request code 99; any RESULT_OK with data is
                    // treated as a custom rule.
                    startActivityForResult(
                            intent, 99
                    )
                    overridePendingTransition(
                            R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit
                    )
                }
            }

            // Both branches set visibility because recycled holders may still show an earlier
            // row's state.
            if (selected) {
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

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled result or one without data leaves the rule and this screen's result
        // unchanged.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            recurrenceRuleString = intent.getStringExtra("recurrenceRule")
            // Parsed against the same selectedDay as in onCreate, so both paths interpret the
            // string the same way.
            rule = RecurrenceUtil.get(applicationContext).parseForDay(
                    recurrenceRuleString, selectedDay
            )
            // rebuild list
            rebuildList()
            // chain on data received from recurrence option custom activity
            val intentNew = Intent()
            intentNew.putExtra(
                    "recurrenceRule",
                    RecurrenceUtil.get(applicationContext).stringFrom(rule)
            )
            // The result is set but the activity stays open, so the custom rule reaches the caller
            // when the user leaves this screen.
            setResult(Activity.RESULT_OK, intentNew)
        }
    }

    /**
     * Holds the row's views; onBindSettingsViewHolder sets the label, the visibility of both
     * images and the click listener each time.
     */
    open class RecurrenceCellHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Runs before the views below are looked up, which is fine since it only touches the root
         * view; real listeners are attached during binding.
         */
        init {
            // make cell entirely clickable
            view.setOnClickListener(null)
        }

        /**
         * Shown only on the row whose type matches the current rule.
         */
        val image: ImageView =
                view.findViewById(R.id.recurrence_cell_image)
        val label: TextView =
                view.findViewById(R.id.recurrence_cell_label)
        /**
         * Visible only on the Custom row, which opens another screen.
         */
        val detailImage: ImageView =
                view.findViewById(R.id.recurrence_cell_detail_image)
    }
}
