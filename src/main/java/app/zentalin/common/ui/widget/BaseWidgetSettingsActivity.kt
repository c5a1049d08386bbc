/*
 * Lets the user configure one home-screen widget. It builds a settings list with a preview, a
 * colour choice (default, dark or light) and a transparency stepper. Each choice is saved in
 * preferences under the widget id read in onCreate, and WidgetUtil is then asked to force a widget
 * update. Subclasses supply the preview cell, its headline and updateUi, which the base calls
 * after each alpha change and whenever the transparency row is bound.
 */
package app.zentalin.common.ui.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.view.TextViewButton
import app.zentalin.common.utils.BaseTableCell
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import kotlin.math.max
import kotlin.math.min

open class BaseWidgetSettingsActivity : BaseSettingsActivity() {

    // settings
    var widgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
        /**
         * Set only from the launching intent in onCreate. It stays INVALID_APPWIDGET_ID if the
         * intent or its extras carry no id.
         */
        private set

    // text view to modify alpha value
    var tranparencyText: TextView? = null
        /**
         * Taken from the last bound transparency cell so that updateUi can rewrite its percentage.
         * It is null until that cell is bound.
         */
        private set

    /**
     * Cell ids are compared with BaseTableCell.cellId during binding. The order on screen comes
     * from updateList, not from these numbers.
     */
    private var ROW_PREVIEW_HEADER = 9
    private var ROW_PREVIEW = 8
    private var ROW_DARK_HEADER = 7
    private var ROW_AUTO = 1
    private var ROW_ON = 2
    private var ROW_OFF = 3
    private var ROW_TRANSPARENCY_HEADER = 4
    private var ROW_TRANSPARENCY = 5
    private var ROW_FOOTER = 6

    override fun headline(): String {
        return applicationContext.getString(R.string.Widget)
    }

    /**
     * Chooses the content by cellId. Of the three colour rows, the one whose value matches the
     * stored dark mode (-1 default, 1 dark, 0 light) gets the filled select icon and the others
     * get the empty one. Clicking a row saves its value.
     */
    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingsCellHolder) {
            var image = R.drawable.icon_select_off
            val current = preferences().getWidgetDarkMode(widgetId)
            if ((list[position] as BaseTableCell).cellId == ROW_AUTO) {
                if (current == -1) image = R.drawable.icon_select_on
                holder.label.text = applicationContext.getString(R.string.Default)
                holder.itemView.setOnClickListener {
                    updateDarkMode(-1)
                }
            } else if ((list[position] as BaseTableCell).cellId == ROW_ON) {
                if (current == 1) image = R.drawable.icon_select_on
                holder.label.text = applicationContext.getString(R.string.dark)
                holder.itemView.setOnClickListener {
                    updateDarkMode(1)
                }
            } else if ((list[position] as BaseTableCell).cellId == ROW_OFF) {
                if (current == 0) image = R.drawable.icon_select_on
                holder.label.text = applicationContext.getString(R.string.light)
                holder.itemView.setOnClickListener {
                    updateDarkMode(0)
                }
            }
            ViewUtil.colorImageSecondary(holder.image, image, this)
        } else if (holder is BaseSettingsHeaderLargeHolder) {
            if ((list[position] as BaseTableCell).cellId == ROW_DARK_HEADER) {
                holder.label.text = getString(R.string.Color)
            } else if ((list[position] as BaseTableCell).cellId == ROW_TRANSPARENCY_HEADER) {
                holder.label.text = getString(R.string.Transparency)
            } else if ((list[position] as BaseTableCell).cellId == ROW_PREVIEW_HEADER) {
                holder.label.text = previewHeadline()
            }
        } else if (holder is WidgetSettingsTranparencyHolder) {
            // Keeps the label so later alpha changes can update it without a rebind.
            tranparencyText = holder.text
            // Minus raises the stored alpha, which lowers the shown transparency (100 - alpha).
            // For example, alpha 70 shows 30 %, and one tap gives 80, which shows 20 %. Steps are
            // 10, clamped to 0..100.
            holder.minus.setOnClickListener {
                updateWidgetAlpha(min(100, preferences().getWidgetAlpha(widgetId) + 10))
            }
            holder.plus.setOnClickListener {
                updateWidgetAlpha(max(0, preferences().getWidgetAlpha(widgetId) - 10))
            }
            updateUi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("modalActivity", true)
        // get widget id from intent
        widgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        updateList()
        super.onCreate(savedInstanceState)
        // A widget configuration activity must return RESULT_OK with the widget id for the host to
        // keep the widget, so Back always finishes with that result.
        onBackPressedDispatcher.addCallback(this, true) {
            // Handle the back button event
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            setResult(RESULT_OK, resultValue)
            finish()
        }
        footerBackButton().setText(R.string.Close)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // CUSTOM_2 is the transparency row; the base class inflates every other view type.
        return if (viewType == BaseSettingsCellType.CUSTOM_2.id) {
            WidgetSettingsTranparencyHolder(parent.inflate(R.layout.widget_settings_transparency_cell, false))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * A non-null headline gives the preview section a large text header; null gives it a header
     * with no text.
     */
    open fun previewHeadline(): String? {
        return null
    }

    /**
     * Rebuilds the list and rebinds it so the select icons follow the new mode, then refreshes the
     * widgets so the home screen matches.
     */
    open fun updateDarkMode(mode: Int) {
        preferences().setWidgetDarkMode(widgetId, mode)
        updateList()
        recyclerView.adapter?.notifyDataSetChanged()
        WidgetUtil.get(applicationContext).forceUpdateWidgets()
    }

    /**
     * Refills the rows in display order. The Default row is added only on Android 10 (Q) and
     * later, so older devices offer only dark and light.
     */
    fun updateList() {
        list.clear()
        if (previewHeadline() != null) {
            list.add(BaseTableCell(ROW_PREVIEW_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        } else {
            list.add(BaseTableCell(ROW_PREVIEW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
        }
        list.add(BaseTableCell(ROW_PREVIEW, BaseSettingsCellType.CUSTOM_1.id))
        list.add(BaseTableCell(ROW_DARK_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            list.add(BaseTableCell(ROW_AUTO, BaseSettingsCellType.TEXT.id))
        }
        list.add(BaseTableCell(ROW_ON, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_OFF, BaseSettingsCellType.TEXT.id))
        list.add(BaseTableCell(ROW_TRANSPARENCY_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
        list.add(BaseTableCell(ROW_TRANSPARENCY, BaseSettingsCellType.CUSTOM_2.id))
        list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))
    }

    open fun updateUi() {
        // to be overridden by subclass
    }

    /**
     * The set of rows does not change here, so a rebind and updateUi are enough before the widgets
     * are refreshed.
     */
    open fun updateWidgetAlpha(alpha: Int) {
        preferences().setWidgetAlpha(widgetId, alpha)
        recyclerView.adapter?.notifyDataSetChanged()
        updateUi()
        WidgetUtil.get(applicationContext).forceUpdateWidgets()
    }

    /**
     * Holds the percentage label and the minus and plus buttons. The init block clears the row's
     * click listener so that only the buttons respond.
     */
    class WidgetSettingsTranparencyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.widget_settings_tranparency_text)
        val minus: TextViewButton = view.findViewById(R.id.widget_settings_tranparency_minus)
        val plus: TextViewButton = view.findViewById(R.id.widget_settings_tranparency_plus)

        init {
            view.setOnClickListener(null)
        }
    }

}
