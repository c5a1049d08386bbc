/*
 * Shared configuration screen for one home-screen widget. The widget id comes from the launching
 * intent and keys every preference read and write. updateList builds the rows: a preview section,
 * a colour choice and a transparency stepper. Taps on these rows go to updateDarkMode or
 * updateWidgetAlpha, which store the value, refresh the list and force the widgets to redraw.
 * Subclasses supply the preview cell (CUSTOM_1), an optional preview headline and updateUi, which
 * the base calls after binding the transparency row and after each opacity change.
 */
package app.zentalin.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.settings.BaseSettingsActivity
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.BaseTableCell
import app.zentalin.util.ViewUtil
import app.zentalin.util.WidgetUtil
import app.zentalin.view.TextViewButton
import kotlin.math.max
import kotlin.math.min

open class BaseWidgetSettingsActivity : BaseSettingsActivity() {

	/**
	 * Id of the widget being configured, and the key for every preference call. It stays
	 * INVALID_APPWIDGET_ID when the intent carries no id.
	 */
	var widgetId: Int = 0
		private set
	/**
	 * Percentage label of the transparency row, captured when that row is bound so subclass
	 * updateUi can rewrite it later without a rebind; null until then.
	 */
	var tranparencyText: TextView? = null
		private set

	/**
	 * Cell ids used to tell rows apart in the bind callbacks; they are not positions, as the
	 * on-screen order is the insertion order in updateList.
	 */
	private val ROW_PREVIEW_HEADER = 9
	private val ROW_PREVIEW = 8
	private val ROW_DARK_HEADER = 7
	private val ROW_AUTO = 1
	private val ROW_ON = 2
	private val ROW_OFF = 3

	private val ROW_TRANSPARENCY_HEADER = 4
	private val ROW_TRANSPARENCY = 5
	private val ROW_FOOTER = 6


	/**
	 * An app widget host expects a configuration activity to finish with RESULT_OK and the widget
	 * id before it keeps the widget.
	 */
	override fun onBackPressed() {
		val in2 = Intent()
			in2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
		setResult(RESULT_OK, in2)
		finish()
	}

	/**
	 * Rebuilds all rows from scratch. A non-null previewHeadline gives the preview section a large
	 * titled header; otherwise it gets a header without text.
	 */
	fun updateList() {
		list.clear()
		if(previewHeadline() != null) {
			list.add(BaseTableCell(ROW_PREVIEW_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
		} else {
			list.add(BaseTableCell(ROW_PREVIEW_HEADER, BaseSettingsCellType.HEADER_NO_TEXT.id))
		}

		list.add(BaseTableCell(ROW_PREVIEW, BaseSettingsCellType.CUSTOM_1.id))

		list.add(BaseTableCell(ROW_DARK_HEADER, BaseSettingsCellType.HEADER_LARGE.id))

		// The "Default" (-1) colour row is added only on Android 10 and newer, so older devices
		// can pick only dark (1) or light (0) here.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			list.add(BaseTableCell(ROW_AUTO, BaseSettingsCellType.TEXT.id))
		}
		list.add(BaseTableCell(ROW_ON, BaseSettingsCellType.TEXT.id))
		list.add(BaseTableCell(ROW_OFF, BaseSettingsCellType.TEXT.id))

		list.add(BaseTableCell(ROW_TRANSPARENCY_HEADER, BaseSettingsCellType.HEADER_LARGE.id))
		list.add(BaseTableCell(ROW_TRANSPARENCY, BaseSettingsCellType.CUSTOM_2.id))

		list.add(BaseTableCell(ROW_FOOTER, BaseSettingsCellType.FOOTER.id))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Read before updateList and super.onCreate, so anything the base class does while setting
		// up already sees the right widget id.
		widgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID
		updateList()

		// The rows are filled before this call, so the list is complete once the base class's
		// onCreate runs.
		super.onCreate(savedInstanceState)
		 footerBackButton().setText(R.string.Close)
	}

	override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if(holder is BaseSettingsActivity.BaseSettingsCellHolder) {
			// Stored colour mode is -1 for default, 1 for dark and 0 for light. The row that
			// matches it gets the filled selection icon; the others keep the empty one.
			val type = preferences().getWidgetDarkMode(widgetId)

			var imageId = R.drawable.icon_select_off
			if(list[position].cellId == ROW_AUTO) {
				if(type == -1) {
					imageId = R.drawable.icon_select_on
				}
				holder.label.text = applicationContext.getString(R.string.Default)
				// Listeners are set again on every bind because RecyclerView reuses holders for
				// different rows.
				holder.itemView.setOnClickListener {
					updateDarkMode(-1)
				}
			}
			else if(list[position].cellId == ROW_ON) {
				if(type == 1) {
					imageId = R.drawable.icon_select_on
				}
				holder.label.text = applicationContext.getString(R.string.dark)
				holder.itemView.setOnClickListener {
					updateDarkMode(1)
				}
			}
			else if(list[position].cellId == ROW_OFF) {
				if(type == 0) {
					imageId = R.drawable.icon_select_on
				}
				holder.label.text = applicationContext.getString(R.string.light)
				holder.itemView.setOnClickListener {
					updateDarkMode(0)
				}
			}

			ViewUtil.colorImageSecondary(holder.image, imageId, this)
		}

		else if(holder is BaseSettingsActivity.BaseSettingsHeaderLargeHolder) {
			if(list[position].cellId == ROW_DARK_HEADER) {
				holder.label.text = getString(R.string.Color)
			}
			else if(list[position].cellId == ROW_TRANSPARENCY_HEADER) {
				holder.label.text = getString(R.string.Transparency)
			}
			else if(list[position].cellId == ROW_PREVIEW_HEADER) {
				holder.label.text =  previewHeadline()
			}
		}

		else if(holder is WidgetSettingsTranparencyHolder) {
			tranparencyText = holder.text

			// The stored value is opacity, while the label shows 100 minus it. Minus therefore
			// raises the stored value by 10, capped at 100: stored 70 ("30 %") becomes 80 ("20
			// %"). Plus lowers it by 10, floored at 0.
			holder.minus.setOnClickListener {
				updateWidgetAlpha(min(100, preferences().getWidgetAlpha(widgetId) + 10))
			}
			holder.plus.setOnClickListener {
				updateWidgetAlpha(max(0, preferences().getWidgetAlpha(widgetId) - 10))
			}

			updateUi()
		}
	}

	/**
	 * Returns null by default, which makes updateList use a header without text for the preview
	 * section.
	 */
	open fun previewHeadline(): String? {
		return null
	}

	/**
	 * Stores the new opacity, rebinds all rows, refreshes the subclass preview and then asks every
	 * widget to redraw. The list is not rebuilt because no row depends on opacity.
	 */
	open fun updateWidgetAlpha(alpha: Int) {
		preferences().setWidgetAlpha(widgetId, alpha)

		recyclerView.adapter?.notifyDataSetChanged()
		updateUi()

		WidgetUtil.get(applicationContext).forceUpdateWidgets()
	}

	/**
	 * Unlike an opacity change, this rebuilds the list before the refresh. The subclass preview is
	 * updated through the rebind of the preview and transparency rows, not by a direct updateUi
	 * call.
	 */
	open fun updateDarkMode(type: Int) {
		preferences().setWidgetDarkMode(widgetId, type)

		updateList()
		recyclerView.adapter?.notifyDataSetChanged()

		WidgetUtil.get(applicationContext).forceUpdateWidgets()
	}

	/**
	 * Only the transparency row (CUSTOM_2) gets its own layout here; CUSTOM_1 is left to
	 * subclasses and every other type to the base class.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		if(viewType == BaseSettingsCellType.CUSTOM_2.id) {
			val view = parent.inflate(R.layout.widget_settings_transparency_cell, attachToRoot = false)
			return WidgetSettingsTranparencyHolder(view)
		}

		return super.onCreateViewHolder(parent, viewType)
	}

	/**
	 * Hook for subclasses to repaint the preview and the transparency label; it does nothing here.
	 */
	open fun updateUi() {

	}

	override fun headline(): String {
		return applicationContext.getString(R.string.Widget)
	}

	override fun isModalActivity(): Boolean {
		return true
	}

	class WidgetSettingsTranparencyHolder(view: View) : RecyclerView.ViewHolder(view) {

		val text: TextView = view.findViewById(R.id.widget_settings_tranparency_text)
		val minus: TextViewButton = view.findViewById(R.id.widget_settings_tranparency_minus)
		val plus: TextViewButton = view.findViewById(R.id.widget_settings_tranparency_plus)

		/**
		 * Clears any click listener on the row itself, leaving taps to the minus and plus buttons.
		 */
		init {
			view.setOnClickListener(null)
		}
	}
}
