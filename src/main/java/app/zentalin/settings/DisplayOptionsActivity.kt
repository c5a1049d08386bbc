/*
 * Builds a settings screen for how month cells show their two text lines, the large or small today
 * setting, the holiday background color, event sort order, otherMonthAlpha and the vibrant or
 * pastel shift palette, with a MonthContentView preview above the list. onCreate fills the
 * inherited list of BaseTableCell rows, and the list order is the display order. The adapter
 * callbacks create holders for three custom cell types and bind each row by its cellId. Each
 * choice is written straight into preferences. Most handlers then call reload() or rebind the
 * list, broadcast NOTIFICATION_PREF_CHANGED and mark widgets dirty. The preview is set up only
 * after it has a measured size.
 */
package app.zentalin.settings

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.color.colorFromHex
import app.zentalin.common.ui.view.CircleView
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.event.domain.models.ShiftColorPalette
import app.zentalin.event.ui.components.MonthContentView


class DisplayOptionsActivity : BaseSettingsActivity() {

    /**
     * Lets the activity switch off vertical scrolling of the list. The seekbar listeners cast the
     * RecyclerView's layout manager to this class, so the list must keep using it.
     */
    class CustomScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context)  {
        /**
         * Read by canScrollVertically on each scroll check. It is false only while a seekbar drag
         * is in progress.
         */
        var canScroll = true
        override fun canScrollVertically(): Boolean = canScroll
    }

    /**
     * Row with four holiday color circles, created for CUSTOM_1 cells. The four circles are wired
     * in setupHolidayCircleView.
     */
    class DisplayOptionsHolidayHolder(view: View): RecyclerView.ViewHolder(view) {
        val item0: CircleView = view.findViewById(R.id.display_options_holiday_item_0)
        val item1: CircleView = view.findViewById(R.id.display_options_holiday_item_1)
        val item2: CircleView = view.findViewById(R.id.display_options_holiday_item_2)
        val item3: CircleView = view.findViewById(R.id.display_options_holiday_item_3)
        init {
            // The row itself gets no click action; choices are made on the individual circles.
            view.setOnClickListener(null)
        }
    }

    /**
     * Row holding the otherMonthAlpha seekbar and its percent label, created for CUSTOM_2 cells.
     */
    class DisplayOptionsTranparencyHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val desc: TextView = view.findViewById(R.id.display_options_holiday_trans_desc)
        val text: TextView = view.findViewById(R.id.display_options_holiday_trans_text)
        val seekbar: SeekBar = view.findViewById(R.id.display_options_holiday_trans_seekbar)
        init {
            view.setOnClickListener(null)
            // Resets the description to no extra spacing and a multiplier of 1, overriding
            // whatever spacing the layout sets.
            desc.setLineSpacing(0f, 1f)
        }
    }

    /**
     * Row for one shift palette choice. Each child of shiftColors becomes a sample circle, and
     * image shows whether this palette is selected.
     */
    class DisplayOptionsShiftColorsHolder(view: View) : RecyclerView.ViewHolder(view) {
        val shiftColors: FrameLayout = view.findViewById(R.id.display_options_shift_colors_view)
        val label: TextView = view.findViewById(R.id.table_cell_label)
        val image: ImageView = view.findViewById(R.id.settings_text_cell_image)
    }
    /**
     * Percent form of preferences().otherMonthAlpha, shown next to the seekbar. It is set in
     * onCreate and updated on every seekbar change, so a rebound transparency row shows the
     * current value.
     */
    var seekbarValue = 0

    override fun contentViewLayout():Int {
        return R.layout.display_options_view
    }
    
    /**
     * These are cell identifiers, compared against list[position].cellId during binding, not
     * adapter positions. Two rows must never share an id. The shift color ids (23 to 25) are added
     * first in onCreate, so they appear at the top despite their higher numbers.
     */
    private var ROW_LINE_1_HEADER          = 0
    private var ROW_LINE_1_TITLE           = 1
    private var ROW_LINE_1_START           = 2
    private var ROW_LINE_1_END             = 3
    private var ROW_LINE_1_DURATION        = 4
    private var ROW_LINE_1_ICON            = 5
    private var ROW_LINE_2_HEADER          = 6
    private var ROW_LINE_2_NONE            = 7
    private var ROW_LINE_2_START           = 8
    private var ROW_LINE_2_END             = 9
    private var ROW_LINE_2_DURATION        = 10
    private var ROW_LINE_2_NOTES           = 11
    private var ROW_TODAY_HEADER           = 12
    private var ROW_TODAY_LARGE            = 13
    private var ROW_TODAY_SMALL            = 14
    private var ROW_HOLIDAYS_HEADER        = 15
    private var ROW_HOLIDAYS_COLOR         = 16
    private var ROW_SORT_HEADER            = 17
    private var ROW_SORT_TIME              = 18
    private var ROW_SORT_TEMPLATE          = 19
    private var ROW_TRANSPARENCY_HEADER    = 20
    private var ROW_TRANSPARENCY           = 21
    private var ROW_FOOTER                 = 22
    private var ROW_SHIFT_COLORS_HEADER    = 23
    private var ROW_SHIFT_COLORS_VIBRANT   = 24
    private var ROW_SHIFT_COLORS_PASTEL    = 25

    override fun onCreate(savedInstanceState: Bundle?) {

        // onBindSettingsViewHolder reads list[position], so the order of these add calls decides
        // what is shown at each position.
        list.add(BaseTableCell(ROW_SHIFT_COLORS_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        list.add(BaseTableCell(ROW_SHIFT_COLORS_VIBRANT, BaseSettingsCellType.SHIFT_COLORS.id))
        list.add(BaseTableCell(ROW_SHIFT_COLORS_PASTEL, BaseSettingsCellType.SHIFT_COLORS.id))

        list.add(BaseTableCell(ROW_LINE_1_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        list.add(BaseTableCell(ROW_LINE_1_TITLE, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_1_START, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_1_END, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_1_DURATION, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_1_ICON, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_2_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        list.add(BaseTableCell(ROW_LINE_2_NONE, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_2_START, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_2_END, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_2_DURATION, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_LINE_2_NOTES, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_TODAY_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        list.add(BaseTableCell(ROW_TODAY_LARGE, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_TODAY_SMALL, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_HOLIDAYS_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        // CUSTOM_1 and CUSTOM_2 are matched in onCreateViewHolder to the holiday and transparency
        // rows.
        list.add(BaseTableCell(ROW_HOLIDAYS_COLOR, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_SORT_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        list.add(BaseTableCell(ROW_SORT_TIME, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_SORT_TEMPLATE, BaseSettingsCellType.TEXT.id))
        
        list.add(BaseTableCell(ROW_TRANSPARENCY_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        list.add(BaseTableCell(ROW_TRANSPARENCY, BaseSettingsCellType.CUSTOM_2.id))
        // The footer has no branch in this class's binding and is bound only by inherited code.
        list.add(BaseTableCell(ROW_FOOTER,BaseSettingsCellType.FOOTER.id))

        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, where recyclerView is non-null. The replacement is
        // needed because the seekbar listeners cast the layout manager to
        // CustomScrollLinearLayoutManager.
        recyclerView!!.layoutManager = CustomScrollLinearLayoutManager(applicationContext)

        // Converts the stored fraction to percent and truncates it: an alpha of 0.5 gives 50.
        seekbarValue = (preferences().otherMonthAlpha * 100f).toInt()

        weekView = findViewById<MonthContentView>(R.id.display_options_week)
        weekView?.let { view ->
            if (view.viewTreeObserver.isAlive) {
                // A dead ViewTreeObserver throws if a listener is added, so the check is made
                // first. The preview's setup and first reload wait until its size is known.
                view.viewTreeObserver.addOnGlobalLayoutListener(waitForLayout(view, this))
            }
        }
    }
    
    /**
     * Once the preview has a size, sets it up with the stored options; the listener removes
     * itself on the first sized layout, so this runs once.
     */
    private fun waitForLayout(view: MonthContentView, activity: DisplayOptionsActivity) =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    view.setup()
                    activity.reload()
                }
            }
        }

    /**
     * Null until onCreate finds the preview. Every use is null-safe, so clicks before that only
     * change preferences and rows.
     */
    var weekView: MonthContentView? = null
        private set

    /**
     * Title string of this settings screen, read from resources.
     */
    override fun headline(): String {
        return applicationContext.getString(R.string.display_options)
    }
 
    /**
     * Picks a custom holder for the three cell types added in onCreate. Every other type, such as
     * HEADER_LARGE, TEXT and FOOTER, goes to the base class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.display_options_holiday_cell, false)
            return DisplayOptionsHolidayHolder(view)
        }
        if (viewType == BaseSettingsCellType.CUSTOM_2.id) {
            val view = parent.inflate(R.layout.display_options_transparency_cell, false)
            return DisplayOptionsTranparencyHolder(view)
        }
        if (viewType == BaseSettingsCellType.SHIFT_COLORS.id) {
            val view = parent.inflate(R.layout.display_options_shift_colors_cell, false)
            return DisplayOptionsShiftColorsHolder(view)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    /**
     * Shows one holiday choice. color is a theme attribute, resolved through
     * ViewUtil.getStyledColor. colorIndex (0 to 3) is what gets stored when the circle is tapped.
     */
    fun setupHolidayCircleView(circleView: CircleView, color: Int, colorIndex: Int) {
        circleView.colorInt = ViewUtil.getStyledColor(color, this)

        // Selection is found by comparing resolved color values, not indexes. If two attributes
        // resolve to the same color, both circles get the outline.
        if (preferences().getHolidayBackgroundColor(this) == circleView.colorInt) {
            circleView.outlineColor = Constants.POINT_VIEW_OUTLINE_COLOR
        } else {
            circleView.outlineColor = null
        }

        // After storing the index, the preview is set up again and every row is rebound, so the
        // outline moves to the tapped circle.
        circleView.setOnClickListener {
            preferences().setHolidayBackgroundColor(colorIndex)

            weekView?.setup()
            adapter.notifyDataSetChanged()

            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
            WidgetUtil.get(applicationContext).setWidgetDirty()
        }
    }

    /**
     * Dispatches first on the holder's class and then on the row's cellId. Each branch sets the
     * label and the selected or unselected icon, and installs a click handler that writes one
     * preference.
     */
    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is DisplayOptionsTranparencyHolder) {
            val itemHolder = holder
            // Sets the label and progress before the listener of this binding is attached.
            itemHolder.text.setText("${seekbarValue}%")
            itemHolder.seekbar.progress = seekbarValue
            // Installed again on every bind, replacing the listener from the previous binding of
            // this holder.
            itemHolder.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    seekbarValue = progress
                    // Every progress step writes the preference and redraws the preview: a
                    // progress of 35 stores 0.35.
                    preferences().otherMonthAlpha = seekbarValue / 100f
                    itemHolder.text.setText("${seekbarValue}%")
                    weekView?.setup()
                }

                // Stops the list from scrolling vertically while the thumb is dragged.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    (recyclerView!!.layoutManager as CustomScrollLinearLayoutManager).canScroll = false
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    (recyclerView!!.layoutManager as CustomScrollLinearLayoutManager).canScroll = true
                    // Scrolling comes back at the end of the drag. The broadcast is sent once per
                    // drag, not for each intermediate value stored by onProgressChanged.
                    sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
                }
            })
        }

        if (holder is DisplayOptionsShiftColorsHolder) {
            val shiftHolder = holder
            // Both shift color rows share one holder type, so the cellId decides between vibrant
            // and pastel.
            val vibrantRow = (list[position].cellId == ROW_SHIFT_COLORS_VIBRANT)
            if (vibrantRow == true) {
                // Vibrant counts as selected whenever pastelTheme is false.
                val background = if (preferences().pastelTheme) R.drawable.icon_select_off else R.drawable.icon_select_on
                shiftHolder.label.setText(getString(R.string.onboarding_choose_calendar_colors_vibrant))
                shiftHolder.image.setImageDrawable(getDrawable(background))

                holder.itemView.setOnClickListener {
                    preferences().pastelTheme = false
                    reload()
                    sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
                    WidgetUtil.get(applicationContext).setWidgetDirty()
                }

                // Colors the child views in order from ShiftColorPalette.entries. The frame must
                // not have more children than the palette has entries, or the index lookup fails.
                shiftHolder.shiftColors.children.forEachIndexed { index, view ->
                    view.background = ((getDrawable(R.drawable.display_options_shift_color_circle)!!.mutate()) as GradientDrawable).apply {
                        setColor(colorFromHex(ShiftColorPalette.entries[index].vibrantBackground))
                    }
                }
            }
            if (list[position].cellId == ROW_SHIFT_COLORS_PASTEL) {
                // Pastel is the opposite of the vibrant row: selected exactly when pastelTheme is
                // true.
                val background = if (preferences().pastelTheme) R.drawable.icon_select_on else R.drawable.icon_select_off
                shiftHolder.label.setText(getString(R.string.onboarding_choose_calendar_colors_pastel))
                shiftHolder.image.setImageDrawable(getDrawable(background))

                holder.itemView.setOnClickListener {
                    preferences().pastelTheme = true
                    reload()
                    sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
                    WidgetUtil.get(applicationContext).setWidgetDirty()
                }

                shiftHolder.shiftColors.children.forEachIndexed { index, view ->
                    view.background = ((getDrawable(R.drawable.display_options_shift_color_circle)!!.mutate()) as GradientDrawable).apply {
                        setColor(colorFromHex(ShiftColorPalette.entries[index].pastelBackground))
                    }
                }
            }
           
        }

        if (holder is DisplayOptionsHolidayHolder) {
            val holidayHolder = holder
            // Each circle's stored index (0 to 3) matches the order of the theme attributes passed
            // here.
            setupHolidayCircleView(holidayHolder.item0, R.attr.holidayBackgroundColor, 0)
            setupHolidayCircleView(holidayHolder.item1, R.attr.holidayBackgroundColorHard, 1)
            setupHolidayCircleView(holidayHolder.item2, R.attr.holidayBackgroundColorRed, 2)
            setupHolidayCircleView(holidayHolder.item3, R.attr.holidayBackgroundColorRedHard, 3)
        }

        // Fills the label of each section header. A header id with no branch here keeps its
        // previous text.
        if (holder is BaseSettingsHeaderLargeHolder) {
            val headerHolder = holder
            if (list[position].cellId == ROW_LINE_1_HEADER) {
                headerHolder.label.setText(getString(R.string.line_i, 1));
            } else if (list[position].cellId == ROW_LINE_2_HEADER) {
                headerHolder.label.setText(getString(R.string.line_i, 2));
            } else if (list[position].cellId == ROW_SORT_HEADER) {
                headerHolder.label.setText(getString(R.string.sort_order));
            } else if (list[position].cellId == ROW_TODAY_HEADER) {
                headerHolder.label.setText(getString(R.string.Today));
            } else if (list[position].cellId == ROW_HOLIDAYS_HEADER) {
                headerHolder.label.setText(getString(R.string.Holidays));
            } else if (list[position].cellId == ROW_TRANSPARENCY_HEADER) {
                headerHolder.label.setText(getString(R.string.next_month));
            } else if (list[position].cellId == ROW_SHIFT_COLORS_HEADER) {
                headerHolder.label.setText(getString(R.string.settings_template_color_theme));
            }
        }
        if (holder is BaseSettingsCellHolder) {
            val settingsHolder = holder
            val darkTheme = Preferences.get(applicationContext).darkTheme
            if (list[position].cellId == ROW_LINE_1_TITLE) {
                setupViewMode1Cell(settingsHolder, ViewMode1.title.id, R.string.Title)
            } else if (list[position].cellId == ROW_LINE_1_START) {
                setupViewMode1Cell(settingsHolder, ViewMode1.start.id, R.string.Start)
            } else if (list[position].cellId == ROW_LINE_1_END) {
                setupViewMode1Cell(settingsHolder, ViewMode1.end.id, R.string.End)
            } else if (list[position].cellId == ROW_LINE_1_DURATION) {
                setupViewMode1Cell(settingsHolder, ViewMode1.duration.id, R.string.Duration)
            } else if (list[position].cellId == ROW_LINE_1_ICON) {
                setupViewMode1Cell(settingsHolder, ViewMode1.symbol.id, R.string.Icon)
            } else if (list[position].cellId == ROW_LINE_2_NONE) {
                setupViewMode2Cell(settingsHolder, ViewMode2.none.id, -1)
            } else if (list[position].cellId == ROW_LINE_2_START) {
                setupViewMode2Cell(settingsHolder, ViewMode2.start.id, R.string.Start)
            } else if (list[position].cellId == ROW_LINE_2_END) {
                setupViewMode2Cell(settingsHolder, ViewMode2.end.id, R.string.End)
            } else if (list[position].cellId == ROW_LINE_2_DURATION) {
                setupViewMode2Cell(settingsHolder, ViewMode2.duration.id, R.string.Duration)
            } else if (list[position].cellId == ROW_LINE_2_NOTES) {
                setupViewMode2Cell(settingsHolder, ViewMode2.note.id, R.string.Notes)
            } else if (list[position].cellId == ROW_SORT_TEMPLATE) {
                // The two sort rows change only the list, through notifyDataSetChanged, and do not
                // call reload(). Template is selected when sortEventsByTemplate is true, and start
                // time when it is false.
                val background = if (preferences().sortEventsByTemplate == true) R.drawable.icon_select_on else R.drawable.icon_select_off
                settingsHolder.label.setText(applicationContext.getString(R.string.Template))
                settingsHolder.itemView.setOnClickListener {
                    preferences().sortEventsByTemplate = true
                    adapter.notifyDataSetChanged()
                    sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
                    WidgetUtil.get(applicationContext).setWidgetDirty()
                }
                settingsHolder.image.setImageDrawable(getDrawable(background))
            } else if (list[position].cellId == ROW_SORT_TIME) {
                val background = if (preferences().sortEventsByTemplate == false) R.drawable.icon_select_on else R.drawable.icon_select_off
                settingsHolder.label.setText(applicationContext.getString(R.string.start_time))
                settingsHolder.itemView.setOnClickListener {
                    preferences().sortEventsByTemplate = false
                    adapter.notifyDataSetChanged()
                    sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
                    WidgetUtil.get(applicationContext).setWidgetDirty()
                }
                settingsHolder.image.setImageDrawable(getDrawable(background))
            } else if (list[position].cellId == ROW_TODAY_LARGE) {
                // The two today rows store todaySmall and call reload(). Large is selected when
                // todaySmall is false.
                val background = if (preferences().todaySmall == false) R.drawable.icon_select_on else R.drawable.icon_select_off
                settingsHolder.label.setText(applicationContext.getString(R.string.Large))
                settingsHolder.itemView.setOnClickListener {
                    preferences().todaySmall = false
                    reload()
                    sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
                    WidgetUtil.get(applicationContext).setWidgetDirty()
                }
                settingsHolder.image.setImageDrawable(getDrawable(background))
            } else if (list[position].cellId == ROW_TODAY_SMALL) {
                val background = if (preferences().todaySmall) R.drawable.icon_select_on else R.drawable.icon_select_off
                settingsHolder.label.setText(applicationContext.getString(R.string.Small))
                settingsHolder.itemView.setOnClickListener {
                    preferences().todaySmall = true
                    reload()
                    sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
                    WidgetUtil.get(applicationContext).setWidgetDirty()
                }
                settingsHolder.image.setImageDrawable(getDrawable(background))
            }
            // Applied to every BaseSettingsCellHolder row after the branch that matched it.
            ViewUtil.colorImageSecondary(settingsHolder.image, this)
        }
    }

    fun setupViewMode1Cell(settingsHolder: BaseSettingsCellHolder, mode: Int, title: Int) {
        val background = if (mode == preferences().viewMode1) R.drawable.icon_select_on else R.drawable.icon_select_off
        settingsHolder.label.setText(applicationContext.getString(title))
        settingsHolder.itemView.setOnClickListener {
            preferences().viewMode1 = mode
            // An icon on line 1 leaves no room for a second line
            if (mode == ViewMode1.symbol.id) {
                preferences().viewMode2 = ViewMode2.none.id
            }
            reload()

            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
            WidgetUtil.get(applicationContext).setWidgetDirty()
        }
        settingsHolder.image.setImageDrawable(getDrawable(background))
    }

    fun setupViewMode2Cell(settingsHolder: BaseSettingsCellHolder, mode: Int, title: Int) {
        var background = R.drawable.icon_select_off
        if (mode == preferences().viewMode2) {
            background = R.drawable.icon_select_on
        }
        if (title != -1) {
            settingsHolder.label.setText(applicationContext.getString(title))
        } else {
            settingsHolder.label.setText("---")
        }
        settingsHolder.itemView.setOnClickListener {
            preferences().viewMode2 = mode
            if (mode != ViewMode2.none.id && preferences().viewMode1 == ViewMode1.symbol.id) {
                preferences().viewMode1 = ViewMode1.title.id
            }
            reload()
            
            sendBroadcast(Intent(Constants.NOTIFICATION_PREF_CHANGED))
            WidgetUtil.get(applicationContext).setWidgetDirty()
        }
        settingsHolder.image.setImageDrawable(getDrawable(background))
    }

    /**
     * Pushes the stored view modes and palette into the preview, redraws it and rebinds all rows.
     * The stored viewMode1 and viewMode2 must map to known modes, or the !! throws. If there is no
     * preview, only the rows are rebound.
     */
    fun reload() {
        weekView?.viewMode1 = ViewMode1.from(preferences().viewMode1)!!
        weekView?.viewMode2 = ViewMode2.from(preferences().viewMode2)!!
        weekView?.usePastelColors = preferences().pastelTheme
        weekView?.invalidate()
        adapter.notifyDataSetChanged()
    }
}
