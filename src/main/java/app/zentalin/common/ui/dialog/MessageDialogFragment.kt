/*
 * Frameless dialog showing an optional title and image, a message and up to three buttons. Callers
 * set the public properties before the view is created, and onCreateView copies them onto
 * dialog_message. Buttons 2 and 3 are made visible only when their text is set. Clicks only
 * forward to the matching callback and never dismiss, so closing is left to callers. The progress
 * bars are found and tinted here, but nothing here shows or hides them.
 */
package app.zentalin.common.ui.dialog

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
import app.zentalin.R

class MessageDialogFragment : DialogFragment() {

    companion object
    
    var title: String? = null
    var message: String = ""
    var image: Drawable? = null

    var button1Text: String? = null
    /**
     * -1 means keep the text color from the layout; any other value is applied as an ARGB color
     * int.
     */
    var button1TextColor: Int = -1
    var button1Background: Drawable? = null
    /**
     * Null until onCreateView finds it in the inflated layout.
     */
    private var button1Progress: ProgressBar? = null
    var button1callback: MessageDialogCallback? = null
    
    var button2Text: String? = null
    var button2TextColor: Int = -1
    var button2Background: Drawable? = null
    private var button2Progress: ProgressBar? = null
    var button2callback: MessageDialogCallback? = null

    var button3Text: String? = null
    var button3TextColor: Int = -1
    var button3Background: Drawable? = null
    private var button3Progress: ProgressBar? = null
    var button3callback: MessageDialogCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME with the full-screen platform theme lets the layout draw its own card
        // over the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With a non-null container this two-argument inflate attaches the layout and returns the
        // container itself rather than the inflated root.
        val v = inflater.inflate(R.layout.dialog_message, container)
        // The window feature must be requested before the dialog's content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background means only the layout's own shapes are drawn, over
        // content darkened by the 0.5 dim amount.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setDimAmount(0.5f)

        // With no title, the headline keeps whatever the layout defines.
        title?.let {
            val titleText = v.findViewById<TextView>(R.id.dialog_message_headline)
            titleText.setLineSpacing(0f, 1f)
            titleText.text = it
        }

        val imageView = v.findViewById<ImageView>(R.id.dialog_message_image)
        // GONE, not INVISIBLE, so a missing image takes no space.
        if (image != null) {
            imageView.setImageDrawable(image)
        } else {
            imageView.visibility = View.GONE
        }

        val messageText = v.findViewById<TextView>(R.id.dialog_message_text)
        messageText.setLineSpacing(0f, 1f)
        messageText.text = message

        val button1 = v.findViewById<Button>(R.id.dialog_message_button_1)
        val button2 = v.findViewById<Button>(R.id.dialog_message_button_2)
        val button3 = v.findViewById<Button>(R.id.dialog_message_button_3)

        button1Progress = v.findViewById(R.id.dialog_message_button_1_progress)
        button2Progress = v.findViewById(R.id.dialog_message_button_2_progress)
        button3Progress = v.findViewById(R.id.dialog_message_button_3_progress)

        // SRC_IN replaces each spinner's color with white and keeps its shape.
        button1Progress?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        button2Progress?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        button3Progress?.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

        // Button 1's visibility is left as the layout sets it; only its text may change.
        button1Text?.let { button1.text = it }

        button2Text?.let {
            button2.text = it
            button2.visibility = View.VISIBLE
        }

        button3Text?.let {
            button3.text = it
            button3.visibility = View.VISIBLE
        }

        button1Background?.let { button1.background = it }
        button2Background?.let { button2.background = it }
        button3Background?.let { button3.background = it }

        if (button1TextColor != -1) {
            button1.setTextColor(button1TextColor)
        }

        if (button2TextColor != -1) {
            button2.setTextColor(button2TextColor)
        }

        if (button3TextColor != -1) {
            button3.setTextColor(button3TextColor)
        }

        // Clicks only call the callback; the dialog stays open unless the callback closes it.
        button1.setOnClickListener {
            button1callback?.onButtonClick()
        }

        button2.setOnClickListener {
            button2callback?.onButtonClick()
        }

        button3.setOnClickListener {
            button3callback?.onButtonClick()
        }

        return v
    }
}
