/*
 * Day-widget settings screen that adds a two-option preview cell on top of the base settings.
 * Tapping the first frame stores the widget image as enabled, and tapping the second stores it as
 * disabled. Binding caches the preview views in fields. updateUi then reads the dark mode and
 * alpha for widgetId and applies them to the views that were bound last.
 */
package app.zentalin.common.ui.widget

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.settings.BaseSettingsCellType

class DayWidgetSettingsActivity : BaseWidgetSettingsActivity() {

    // preview
    private var previewImage1: ImageView? = null
    private var previewImage2: ImageView? = null
    private var previewBackground1: ImageView? = null
    private var previewBackground2: ImageView? = null

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each bind replaces the cached preview views with this holder's views, and then updateUi
        // draws them.
        if (holder is WidgetSettingsPreviewHolder) {
            previewImage1 = holder.image1
            previewImage2 = holder.image2
            previewBackground1 = holder.background1
            previewBackground2 = holder.background2
            // Only one selection mark shows: the first frame's when the image is enabled, the
            // second's otherwise.
            if (Preferences.get(applicationContext)
                    .getWidgetImageEnabled(widgetId)
            ) {
                holder.selection1.visibility = View.VISIBLE
                holder.selection2.visibility = View.GONE
            } else {
                holder.selection1.visibility = View.GONE
                holder.selection2.visibility = View.VISIBLE
            }
            // Saving, rebinding every row and refreshing the widgets keeps the mark and the live
            // widget in step with the choice.
            holder.frame1.setOnClickListener {
                Preferences.get(applicationContext)
                    .setWidgetImageEnabled(widgetId, true)
                recyclerView.adapter?.notifyDataSetChanged()
                WidgetUtil.get(applicationContext).forceUpdateWidgets()
            }
            holder.frame2.setOnClickListener {
                Preferences.get(applicationContext)
                    .setWidgetImageEnabled(widgetId, false)
                recyclerView.adapter?.notifyDataSetChanged()
                WidgetUtil.get(applicationContext).forceUpdateWidgets()
            }
            updateUi()
        } else {
            super.onBindSettingsViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            WidgetSettingsPreviewHolder(parent.inflate(R.layout.widget_settings_day_preview_cell, false))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun previewHeadline(): String {
        return getString(R.string.Background)
    }

    /**
     * Can run before the preview cell is bound; in that case the safe calls leave only the label
     * updated.
     */
    override fun updateUi() {
        // get settings
        val transparency = preferences()
            .getWidgetAlpha(widgetId)
        // Stored alpha is opacity and is shown inverted, so 80 displays 20 %.
        tranparencyText?.text = "${100 - transparency} %"
        // update card preview
        var image = R.drawable.widget_day_card_preview_light
        var color = R.color.widget_background
        // Modes 0 and 1 select the light or dark image and colour. Any other value, such as
        // default -1, keeps the light image and the general background colour, unless the
        // widget_dark_image_visibility integer is 0, which swaps in the dark image.
        when (preferences().getWidgetDarkMode(widgetId)) {
            0 -> {
                image = R.drawable.widget_day_card_preview_light
                color = R.color.widget_day_background_light
            }

            1 -> {
                image = R.drawable.widget_day_card_preview_dark
                color = R.color.widget_day_background_dark
            }

            else -> {
                if (resources.getInteger(R.integer.widget_dark_image_visibility) == 0) {
                    image = R.drawable.widget_day_card_preview_dark
                }
            }
        }
        previewImage1?.setImageResource(image)
        previewImage2?.setImageResource(image)
        // Only the second preview background is tinted; SRC_IN keeps its shape and replaces its
        // colour.
        previewBackground2?.setColorFilter(
            resources.getColor(color),
            PorterDuff.Mode.SRC_IN
        )
        // update alpha
        previewBackground1?.alpha =
            preferences().getWidgetAlpha(
                widgetId
            ) / 100f
        previewBackground2?.alpha =
            preferences().getWidgetAlpha(
                widgetId
            ) / 100f
    }

    /**
     * Two tappable frames, each with its own image, background and selection mark.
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
