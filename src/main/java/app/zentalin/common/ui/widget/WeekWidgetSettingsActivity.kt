/*
 * Draws a live preview of the week widget inside the settings list. onCreateViewHolder builds a
 * preview holder for the CUSTOM_1 cell type, and all other cell types go to the base class.
 * Binding that holder stores its frame and image in fields and calls updateUi. updateUi reads the
 * widget's alpha and dark-mode preferences, sets the frame background and picks a preview image.
 * If updateUi runs before the preview cell is bound, the null fields skip the preview steps.
 */
package app.zentalin.common.ui.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.zentalin.R
import app.zentalin.common.extensions.inflate
import app.zentalin.settings.BaseSettingsCellType

import kotlin.math.roundToInt

class WeekWidgetSettingsActivity : BaseWidgetSettingsActivity() {

    /**
     * Null until the preview cell is bound, then holds the views of the last bound preview cell.
     */
    private var previewFrame: FrameLayout? = null
    private var previewImage: ImageView? = null

    override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WidgetSettingsPreviewHolder) {
            previewFrame = holder.frame
            previewImage = holder.image
            updateUi()
        } else super.onBindSettingsViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == BaseSettingsCellType.CUSTOM_1.id) {
            val view = parent.inflate(R.layout.widget_settings_preview_cell, false)
            WidgetSettingsPreviewHolder(view)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun updateUi() {
        val transparency = preferences().getWidgetAlpha(widgetId)
        // Shows the stored alpha inverted, so a stored 30 is displayed as "70 %".
        tranparencyText?.text = "${100 - transparency} %"

        val bg = widgetBackground(transparency, preferences().getWidgetDarkMode(widgetId))
        previewFrame?.setBackgroundResource(bg)

        val darkMode = preferences().getWidgetDarkMode(widgetId)
        // 0 = light widget, 1 = dark widget, anything else follows the system
        val fgColorId = when (darkMode) {
            0 -> R.color.widget_text_primary_light
            1 -> R.color.widget_text_primary_dark
            else -> null
        }
        val fgColor = fgColorId?.let { getColor(it) } ?: getColor(R.color.widget_text_primary)
        var drawableId = R.drawable.widget_preview_text_light
        // White text is taken to mean a dark background, so the dark variant of the preview
        // drawable is used.
        if (fgColor == viewUtil().parseColor("#ffffff")) {
            drawableId = R.drawable.widget_preview_text_dark
        }
        previewImage?.let { image ->
            if (image.width > 0) {
                val bitmap = BitmapFactory.decodeResource(resources, drawableId)
                // Keeps the aspect ratio when scaling to the view width, so a 400x200 bitmap in an
                // 800-wide view becomes 800x400.
                val aspect = bitmap.height.toFloat() / bitmap.width
                val bitmap2 = Bitmap.createScaledBitmap(
                    bitmap,
                    image.width,
                    (image.width * aspect).roundToInt(),
                    true
                )
                image.setImageBitmap(bitmap2)
            }
        }
    }


    class WidgetSettingsPreviewHolder(view: View): RecyclerView.ViewHolder(view) {
        val frame: FrameLayout = view.findViewById(R.id.widget_settings_preview_frame)
        val image: ImageView = view.findViewById(R.id.widget_settings_preview_image)
    }
}
