/*
 * Week-widget version of the widget settings screen, with a single preview. The preview is a frame
 * whose background reflects the stored opacity and colour mode, plus an image of sample text. The
 * preview views are captured on bind and repainted by updateUi. The base class calls updateUi
 * after each opacity change, and it also runs whenever the preview row is bound again.
 */
package app.zentalin.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.ui.widget.widgetBackground
import app.zentalin.inflate
import app.zentalin.settings.BaseSettingsCellType
import kotlin.math.roundToInt

class WeekWidgetSettingsActivity : BaseWidgetSettingsActivity() {

	private var previewFrame: FrameLayout? = null
	private var previewImage: ImageView? = null

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		if(viewType == BaseSettingsCellType.CUSTOM_1.id) {
			val view = parent.inflate(R.layout.widget_settings_preview_cell, attachToRoot = false)
			return WidgetSettingsPreviewHolder(view)
		}

		return super.onCreateViewHolder(parent, viewType)
	}

	override fun onBindSettingsViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if(holder is WidgetSettingsPreviewHolder) {
			previewFrame = holder.frame
			previewImage = holder.image

			updateUi()
		} else {
			super.onBindSettingsViewHolder(holder, position)
		}
	}

	override fun updateUi() {
		val alpha = preferences().getWidgetAlpha(widgetId)
		tranparencyText?.text = "${(100-alpha)} %"

		// widgetBackground turns the stored opacity and colour mode into the drawable resource
		// used for the frame.
		val background = widgetBackground(alpha, preferences().getWidgetDarkMode(widgetId))
		previewFrame?.setBackgroundResource(background)

		// preview image
		val textColor = when {
			preferences().getWidgetDarkMode(widgetId) == 0 -> {
				getColor(R.color.widget_text_primary_light)
			}
			preferences().getWidgetDarkMode(widgetId) == 1 -> {
				getColor(R.color.widget_text_primary_dark)
			}
			else -> {
				null
			}
		} ?: getColor(R.color.widget_text_primary)
		var drawable = R.drawable.widget_preview_text_light
		// White text gets the dark sample-text drawable; any other colour gets the light one.
		if(viewUtil().parseColor("#ffffff") == textColor) {
			drawable = R.drawable.widget_preview_text_dark
		}

		previewImage?.let {
			// The width is 0 until the view has been laid out, so no image is set before then.
			if(it.width > 0) {
				val bitmap = BitmapFactory.decodeResource(resources, drawable)
				// Scales the drawable to the view's width and keeps its aspect ratio: a 400×100
				// bitmap in an 800 px wide view becomes 800×200.
				val aspectRatio = bitmap.height.toFloat() / bitmap.width.toFloat()
				val width = it.width
				val height = (aspectRatio*it.width.toFloat()).roundToInt()
				val newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
				it.setImageBitmap(newBitmap)
			}
		}
	}

	class WidgetSettingsPreviewHolder(view: View) : RecyclerView.ViewHolder(view) {

		val frame: FrameLayout = view.findViewById(R.id.widget_settings_preview_frame)
		val image: ImageView = view.findViewById(R.id.widget_settings_preview_image)
	}
}
