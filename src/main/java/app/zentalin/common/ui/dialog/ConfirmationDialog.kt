/*
 * Card-style confirmation dialog with either one confirm action or two confirm choices, plus a
 * cancel action. Callers set the fields before the view is created, and a non-null
 * confirmButton2Text switches to the two-choice layout. Every button and the background tap calls
 * its callback method and then dismisses. The dismiss override then reports onCloseView, so each
 * click produces two callbacks in that order.
 */
package app.zentalin.common.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import app.zentalin.R

class ConfirmationDialog: InteractionFragment() {
    var callback: ConfirmationDialogCallback? = null
    var confirmButtonText: String? = null
    var confirmButton2Text: String? = null
    var confirmButtonIsDestructive: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View
        if (confirmButton2Text != null) {
            v = inflater.inflate(R.layout.dialog_choice, container,false)

            val button11 = v.findViewById<Button>(R.id.dialog_button_11)
            button11.setText(confirmButton2Text)
            button11.setOnClickListener {
                callback?.onConfirmButton2Click()
                dismiss()
            }
        } else {
            v = inflater.inflate(R.layout.dialog_confimation, container,false)
        }

        v.findViewById<View>(R.id.dialog_background).setOnClickListener {
            callback?.onCancelButtonClick()
            dismiss()
        }

        val button1 = v.findViewById<Button>(R.id.dialog_button_1)

        confirmButtonText?.let {
            button1.setText(it)
        }

        // When the action is not destructive, the text turns a fixed blue; otherwise the button
        // keeps the color from the layout.
        if (!confirmButtonIsDestructive) {
            button1.setTextColor(Color.parseColor("#4693ff"))
        }

        button1.setOnClickListener {
            callback?.onConfirmButtonClick()
            dismiss()
        }

        val button2 = v.findViewById<Button>(R.id.dialog_button_2)
        button2.setOnClickListener {
            callback?.onCancelButtonClick()
            dismiss()
        }

        // The cast requires dialog_button_2's parent to be a RelativeLayout in both layouts. The
        // navigation bar height is added to the layout's own margin so cancel sits above the bar.
        // Each new view starts from the inflated margin, so the offset does not build up.
        val lp = button2.layoutParams as RelativeLayout.LayoutParams
        val margin = lp.bottomMargin
        lp.bottomMargin = margin + viewUtil().getNaviBarHeight(requireContext())
        button2.layoutParams = lp

        return v
    }

    /**
     * Every path out of the card ends here, including the background tap and closeView, so
     * onCloseView always follows any click callback.
     */
    override fun dismiss() {
        super.dismiss()
        callback?.onCloseView()
    }
}
