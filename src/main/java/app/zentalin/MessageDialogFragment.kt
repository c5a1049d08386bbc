/*
 * Frameless dialog with a message, an optional headline, an optional image and up to three
 * buttons, configured by setting the public fields before it is shown. onCreateView reads texts,
 * images and colors once when filling the layout, while button callbacks are read at tap time.
 * Buttons 2 and 3 appear only when their text is set. A tap runs only the button's callback, if
 * any, so any dismissing is up to the callback. The three progress bars are looked up and tinted
 * white but are not shown or hidden here.
 */
package app.zentalin

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment

//
// MessageDialogFragment
//
// Shows a message with an optional headline, an optional image and up to three buttons.
//
class MessageDialogFragment: DialogFragment() {

    companion object

    var title: String? = null
    var image: Drawable? = null
    var message = ""
    /**
     * White means "not set": the text color is applied only when it differs, so white keeps the
     * layout's own button text color.
     */
    var button1TextColor = Color.WHITE
    var button1Text: String? = null
    var button1Background: Drawable? = null
    var button1callback: MessageDialogCallback? = null
    var button2TextColor = Color.WHITE
    var button2Text: String? = null
    var button2Background: Drawable? = null
    var button2callback: MessageDialogCallback? = null
    var button3TextColor = Color.WHITE
    var button3Text: String? = null
    var button3Background: Drawable? = null
    var button3callback: MessageDialogCallback? = null
    private var button1Progress: ProgressBar? = null
    private var button2Progress: ProgressBar? = null
    private var button3Progress: ProgressBar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val layout = inflater.inflate(R.layout.dialog_message, container)

        // Removes the title, makes the window background transparent so only the layout draws, and
        // dims what lies behind to half.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.apply {
            window?.apply {
                setDimAmount(0.5f)
            }
        }

        // Without a title, the headline view keeps whatever the layout gives it.
        title?.let { headline ->
            // headline only if set
            val textViewHeadline = layout.findViewById<TextView>(R.id.dialog_message_headline)
            textViewHeadline.setLineSpacing(0f, 1f)
            textViewHeadline.text = headline

        }

        val imageView = layout.findViewById<ImageView>(R.id.dialog_message_image)
        // The image view is hidden when no image is set, so it takes no space.
        image?.let {
            // image only if set
            imageView.setImageDrawable(it)
        } ?: run {
            imageView.visibility = View.GONE
        }

        val textViewTitle = layout.findViewById<TextView>(R.id.dialog_message_text)
        textViewTitle.setLineSpacing(0f, 1f)
        textViewTitle.text = message

        // Buttons
        val button1 = layout.findViewById<Button>(R.id.dialog_message_button_1)
        val button2 = layout.findViewById<Button>(R.id.dialog_message_button_2)
        val button3 = layout.findViewById<Button>(R.id.dialog_message_button_3)

        button1Progress = layout.findViewById(R.id.dialog_message_button_1_progress)
        button2Progress = layout.findViewById(R.id.dialog_message_button_2_progress)
        button3Progress = layout.findViewById(R.id.dialog_message_button_3_progress)

        // SRC_IN tints each spinner white while keeping its shape.
        button1Progress?.apply {
            indeterminateDrawable?.apply {
                setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
        button2Progress?.apply {
            indeterminateDrawable?.apply {
                setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
        button3Progress?.apply {
            indeterminateDrawable?.apply {
                setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        // Only the text changes for button 1, so its visibility stays as the layout defines.
        // Buttons 2 and 3 are made visible only when they have text.
        button1Text?.let { text ->
            button1.text = text
        }

        button2Text?.let { text ->
            button2.text = text
            button2.visibility = View.VISIBLE
        }

        button3Text?.let { text ->
            button3.text = text
            button3.visibility = View.VISIBLE
        }

        // colors
        button1Background?.let { bg ->
            button1.background = bg
        }
        button2Background?.let { bg ->
            button2.background = bg
        }
        button3Background?.let { bg ->
            button3.background = bg
        }
        // White means unset, so a white choice leaves the layout's own text color.
        if (button1TextColor != Color.WHITE) {
            button1.setTextColor(button1TextColor)
        }
        if (button2TextColor != Color.WHITE) {
            button2.setTextColor(button2TextColor)
        }
        if (button3TextColor != Color.WHITE) {
            button3.setTextColor(button3TextColor)
        }

        // The callback field is read when tapped, so it can still be set after the dialog is
        // shown. With none set, the tap does nothing.
        button1.setOnClickListener {
            button1callback?.let { callback ->
                callback.onButtonClick()
            }
        }
        button2.setOnClickListener {
            button2callback?.let { callback ->
                callback.onButtonClick()
            }
        }
        button3.setOnClickListener {
            button3callback?.let { callback ->
                callback.onButtonClick()
            }
        }
        return layout
    }

}
