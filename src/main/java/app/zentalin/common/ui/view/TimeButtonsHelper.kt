package app.zentalin.common.ui.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children
import app.zentalin.R
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil

/**
 * Sends the label of every keyboard Button to the callback.
 */
class TimeButtonsHelper(view: View, time: TimeInterval, duration: Boolean) {

    private val context = view.context
    private val calUtil = CalUtil.get(context)
    private val viewUtil = ViewUtil.get(context)
    private var callback: OnTimeButtonCallback? = null

    fun setCallback(callback: OnTimeButtonCallback?) {
        this.callback = callback
    }

    init {
        val amButton: Button = view.findViewById(R.id.time_keyboard_button_am)
        val pmButton: Button = view.findViewById(R.id.time_keyboard_button_pm)
        // In duration mode the PM key becomes the locale's decimal separator. INVISIBLE keeps the
        // AM key's slot in the grid.
        if (duration) {
            pmButton.text = viewUtil.decimalSeperator()
            pmButton.setTextAppearance(R.style.calcButtonStyle)
            amButton.visibility = View.INVISIBLE
        } else {
            amButton.text = calUtil.amSymbol
            pmButton.text = calUtil.pmSymbol
            // On a 24-hour clock both keys are hidden but keep their grid space.
            if (calUtil.use24Hours) {
                amButton.visibility = View.INVISIBLE
                pmButton.visibility = View.INVISIBLE
            }
        }

        val onClickListener = View.OnClickListener { v -> buttonClicked(v as Button) }

        // Expects this nesting: each button sits in a row group, and the rows sit in one wrapper.
        // Only Buttons directly inside those rows get the listener.
        val grid = amButton.parent as ViewGroup
        val wrapLayout = grid.parent as ViewGroup?
        for (v in wrapLayout!!.children) {
            if (v is ViewGroup) {
                for (button in v.children) {
                    if (button is Button) {
                        button.setOnClickListener(onClickListener)
                    }
                }
            }
        }
    }

    /**
     * The label text is what gets sent, so a key sends its separator or am/pm symbol as shown.
     */
    fun buttonClicked(button: Button) {
        callback?.onTimeButtonCallback(button.text.toString())
    }

}
