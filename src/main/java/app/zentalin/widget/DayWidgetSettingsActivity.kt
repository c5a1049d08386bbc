/*
 * Day-widget version of the widget settings screen. Its preview cell offers two cards: one with
 * the widget image shown and one without. Tapping a card stores that choice, rebinds the list and
 * forces the widgets to redraw. Binding the preview stores its views in fields, so updateUi can
 * repaint them whenever the colour mode or opacity changes. updateUi maps the stored colour mode
 * to a card drawable and a background colour, then applies the stored opacity to both background
 * layers.
 */
package app.zentalin.widget

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.inflate
import app.zentalin.settings.BaseSettingsCellType
import app.zentalin.util.Preferences
import app.zentalin.util.WidgetUtil

class DayWidgetSettingsActivity : BaseWidgetSettingsActivity() {

	/**
	 * References to the preview cell's views. They are set each time that cell is bound and are
	 * null until then; updateUi skips them while null.
	 */
	private var previewImage1: ImageView? = null
	private var previewImage2: ImageView? = null
	private var previewBackground1: ImageView? = null
	private var previewBackground2: ImageView? = null

	override fun previewHeadline(): String {
		return getString(R.string.Background)
	}

	override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if(holder is WidgetSettingsPreviewHolder) {
			previewImage1 = holder.image1
			previewImage2 = holder.image2
			previewBackground1 = holder.background1
			previewBackground2 = holder.background2

			// The selection mark follows the stored flag: when enabled it shows on the first card,
			// when disabled on the second.
			if(Preferences.get(applicationContext).getWidgetImageEnabled(widgetId)) {
				holder.selection1.visibility = View.VISIBLE
				holder.selection2.visibility = View.GONE
			} else {
				holder.selection1.visibility = View.GONE
				holder.selection2.visibility = View.VISIBLE
			}

			holder.frame1.setOnClickListener {
				Preferences.get(applicationContext).setWidgetImageEnabled(widgetId, enabled = true)
				// The rebind runs this method again, which moves the selection mark and calls
				// updateUi.
				recyclerView.adapter?.notifyDataSetChanged()
				WidgetUtil.get(applicationContext).forceUpdateWidgets()
			}

			holder.frame2.setOnClickListener {
				Preferences.get(applicationContext).setWidgetImageEnabled(widgetId, enabled = false)
				recyclerView.adapter?.notifyDataSetChanged()
				WidgetUtil.get(applicationContext).forceUpdateWidgets()
			}

			updateUi()
		} else {
			super.onBindSettingsViewHolder(holder, position)
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		if(viewType == BaseSettingsCellType.CUSTOM_1.id) {
			val view = parent.inflate(R.layout.widget_settings_day_preview_cell, attachToRoot = false)
			return WidgetSettingsPreviewHolder(view)
		}

		return super.onCreateViewHolder(parent, viewType)
	}

	override fun updateUi() {
		val alpha = preferences().getWidgetAlpha(widgetId)

		// Same label rule as the base stepper: a stored opacity of 70 shows "30 %".
		tranparencyText?.text = "${(100-alpha)} %"

		// get background color
		var backgroundRes: Int
		var previewBackgroundRes: Int
		// Mode 0 is light and 1 is dark. Any other value, such as -1 for default, uses the
		// widget_background colour and picks the card drawable from the
		// widget_dark_image_visibility integer resource: the dark card when it is 0, otherwise the
		// light one.
		when(preferences().getWidgetDarkMode(widgetId)) {
			0 -> {
				backgroundRes = R.color.widget_day_background_light
				previewBackgroundRes = R.drawable.widget_day_card_preview_light
			}
			1 -> {
				backgroundRes = R.color.widget_day_background_dark
				previewBackgroundRes = R.drawable.widget_day_card_preview_dark
			}
			else -> {
				backgroundRes = R.color.widget_background
				previewBackgroundRes = if(resources.getInteger(R.integer.widget_dark_image_visibility) == 0) R.drawable.widget_day_card_preview_dark else R.drawable.widget_day_card_preview_light
			}
		}


		previewImage1?.setImageResource(previewBackgroundRes)
		previewImage2?.setImageResource(previewBackgroundRes)
		// Only the second background is tinted with the mode colour. SRC_IN keeps the image's
		// shape and replaces its colour; the first background keeps its own colours.
		previewBackground2?.setColorFilter(resources.getColor(backgroundRes), PorterDuff.Mode.SRC_IN)
		// Opacity is stored as 0 to 100, while View.alpha takes 0 to 1, so a stored 70 becomes 0.7
		// on both backgrounds.
		previewBackground1?.alpha = preferences().getWidgetAlpha(widgetId).toFloat() / 100f
		previewBackground2?.alpha = preferences().getWidgetAlpha(widgetId).toFloat() / 100f
	}

	/**
	 * Holder for the two-card preview layout; each card's frame, image, selection mark and
	 * background views share the suffix 1 or 2.
	 */
	class WidgetSettingsPreviewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val frame1: RelativeLayout = view.findViewById(R.id.widget_settings_preview_frame_1)
		val image1: ImageView = view.findViewById(R.id.widget_settings_preview_image_1)
		val frame2: RelativeLayout = view.findViewById(R.id.widget_settings_preview_frame_2)
		val image2: ImageView = view.findViewById(R.id.widget_settings_preview_image_2)
		val selection1: ImageView = view.findViewById(R.id.widget_settings_preview_background_1_selected)
		val selection2: ImageView = view.findViewById(R.id.widget_settings_preview_background_2_selected)
		val background1: ImageView = view.findViewById(R.id.widget_settings_preview_background_1)
		val background2: ImageView = view.findViewById(R.id.widget_settings_preview_background_2)
	}
}
