/*
 * Wires up a time keypad. The init block relabels the am and pm keys for decimal or 12/24-hour
 * input. It then gives every Button in each row of the keypad a click listener. Each click passes
 * the button's visible text to the registered callback, and clicks are ignored while no callback
 * is set.
 */
package app.zentalin.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.view.children

import app.zentalin.R
import app.zentalin.util.CalUtil
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil

class TimeButtonsHelper (view: View, time: TimeInterval, decimalMode: Boolean) {
    private var callback: OnTimeButtonCallback? = null
    fun setCallback(listener: OnTimeButtonCallback?) {
        callback = listener
    }
    private val context: Context = view.context
    private val viewUtil = ViewUtil.get(context)
    private val calUtil = CalUtil.get(context)

    fun buttonClicked(button: Button) {
        callback?.onTimeButtonCallback(button.text.toString())
    }

    init {
        // get am pm button
        val amButton = view.findViewById<Button>(R.id.time_keyboard_button_am)
        val pmButton = view.findViewById<Button>(R.id.time_keyboard_button_pm)
        // check it 24 hours, fill texts
        if (decimalMode) {
            // In decimal mode the pm key becomes the decimal separator key. The am key is hidden
            // but keeps its space in the layout.
            pmButton.text = viewUtil.decimalSeperator().toString()
            pmButton.setTextAppearance(R.style.calcButtonStyle)
            amButton.visibility = View.INVISIBLE
        }
        else {
            amButton.text = calUtil.amSymbol
            pmButton.text = calUtil.pmSymbol
            // In 24-hour mode both keys are hidden, so their labels are never shown.
            if (calUtil.use24Hours) {
                amButton.visibility = View.INVISIBLE
                pmButton.visibility = View.INVISIBLE
            }
        }
        // Climbs two levels up from the am button to reach the keypad root, so the layout must
        // keep that button inside a row ViewGroup. Only direct Button children of each row get a
        // listener.
        for (section in ((((amButton.parent) as ViewGroup).parent) as ViewGroup).children) {
            if (section is ViewGroup) {
                for (button in section.children) {
                    if (button is Button) {
                        button.setOnClickListener {
                            buttonClicked(it as Button)
                        }
                    }
                }
            }
        }
    }
}
