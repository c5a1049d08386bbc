/*
 * Turns a time keyboard layout into a number pad: it relabels the PM key as the decimal separator,
 * hides the AM key, and sends each button's label to one optional callback.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.children

import app.zentalin.R
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.ViewUtil

class CurrencyButtonsHelper(txtEntryView: View) {
    private var callback: OnCurrencyButtonCallback? = null
    private val context: Context = txtEntryView.context
    private val viewUtil: ViewUtil = ViewUtil.get(context)
    private val calUtil: CalUtil = CalUtil.get(context)

    init {
        val amBtn = txtEntryView.findViewById<Button>(R.id.time_keyboard_button_am)
        val pmBtn = txtEntryView.findViewById<Button>(R.id.time_keyboard_button_pm)

        // Reuse the PM button as the decimal separator key and hide the AM button
        val delBtn = pmBtn
        delBtn.text = viewUtil.decimalSeperator()
        delBtn.setTextAppearance(R.style.calcButtonStyle)
        amBtn.visibility = View.INVISIBLE

        // Register click listener for number buttons
        for (row in (amBtn.parent.parent as ViewGroup).children) {
            if (row is ViewGroup) {
                for (button in row.children) {
                    if (button is Button) button.setOnClickListener { buttonClicked(it as Button) }
                }
            }
        }
    }

    fun setCallback(callback: OnCurrencyButtonCallback?) {
        this.callback = callback
    }

    fun buttonClicked(view: Button) {
        // The label is read at click time, so the relabeled key sends the separator text; with no
        // callback set, the click does nothing.
        callback?.onCurrencyButtonCallback(view.text.toString())
    }
}
