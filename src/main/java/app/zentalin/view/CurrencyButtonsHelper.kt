/*
 * Turns a time keypad layout into a currency keypad. It hides the AM key and relabels the PM key
 * with the decimal separator. Clicks on every button in the keypad rows go to the callback as that
 * button's label text. The callback can be replaced or cleared at any time, and clicks that arrive
 * while none is set are dropped.
 */
package app.zentalin.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children
import app.zentalin.R
import app.zentalin.util.CalUtil
import app.zentalin.util.ViewUtil

class CurrencyButtonsHelper(view: View) {

    private val context = view.context
    private val viewUtil = ViewUtil.get(context)
    private val calUtil = CalUtil.get(context)

    private var callback: OnCurrencyButtonCallback? = null


    init {
        val amButton = view.findViewById(R.id.time_keyboard_button_am) as Button
        // the pm button is reused as the decimal separator key
        (view.findViewById(R.id.time_keyboard_button_pm) as Button).apply {
            text = viewUtil.decimalSeperator().toString()
            setTextAppearance(R.style.calcButtonStyle)
        }

        amButton.visibility = View.INVISIBLE

        // Reaches the keypad by going up from the AM button to its row and then to the row
        // container. Only direct Button children of ViewGroup rows get listeners.
        val docSymbolLayout = amButton.parent as ViewGroup
        val docSymbolContainer = docSymbolLayout.parent as ViewGroup

        for (row in docSymbolContainer.children) {
            if (row is ViewGroup) {
                for (child in row.children) {
                    if (child is Button) {
                        child.setOnClickListener {
                            buttonClicked(it as Button)
                        }
                    }
                }
            }
        }
    }


    fun setCallback(callback: OnCurrencyButtonCallback?) {
        this.callback = callback
    }

    fun buttonClicked(view: Button) {
        // Passes the label, such as "7" or the separator character.
        callback?.onCurrencyButtonCallback(view.text.toString())
    }
}
