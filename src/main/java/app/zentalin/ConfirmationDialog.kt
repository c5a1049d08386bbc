/*
 * Shows a confirm or cancel dialog, optionally with a second confirm choice, and reports the
 * user's choice to a callback. The configuration properties are read only in onCreateView, so they
 * must be set before the view is created. Each button and the background tap call the matching
 * callback method and then closeView, which is overridden to call onCloseView afterwards.
 */
package app.zentalin

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

class ConfirmationDialog : InteractionFragment() {

    var callback: ConfirmationDialogCallback? = null
    /**
     * When null, the layout's own button text is kept.
     */
    var confirmButtonText: String? = null
    /**
     * When non-null, the two-choice layout is used and this text goes on its extra button.
     */
    var confirmButton2Text: String? = null
    /**
     * When false, the confirm text is drawn in blue instead of the layout's color.
     */
    var confirmButtonIsDestructive = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Use different layout for dialog two choices
        val root = if (confirmButton2Text!=null) {
            val root = inflater.inflate(R.layout.dialog_choice, container, false)
            val button:Button = root.findViewById<Button>(R.id.dialog_button_11)
            button.setText(confirmButton2Text)
            button.setOnClickListener {
                callback?.onConfirmButton2Click()
                closeView()
            }
            root
        }
        else {
            inflater.inflate(R.layout.dialog_confimation, container, false)
        }

        // Dismiss by tap outside
        root.findViewById<View>(R.id.dialog_background).setOnClickListener {
            callback?.onCancelButtonClick()
            closeView()
        }

        // Looked up in whichever layout was inflated, so both layouts need this id for the cast to
        // succeed.
        val confirmButton = root.findViewById(R.id.dialog_button_1) as Button
        confirmButtonText?.let {
            confirmButton.setText(it as CharSequence)
        }
        if (!confirmButtonIsDestructive) {
            confirmButton.setTextColor(Color.parseColor("#4693ff"))
        }
        confirmButton.setOnClickListener {
            callback?.onConfirmButtonClick()
            closeView()
        }

        var cancelButton = root.findViewById<Button>(R.id.dialog_button_2)
        cancelButton.setOnClickListener({
            callback?.onCancelButtonClick()
            closeView()
        })

        // Keep the cancel button above the navigation bar
        val params: RelativeLayout.LayoutParams = cancelButton.getLayoutParams() as RelativeLayout.LayoutParams
        // Adds the navigation bar height on top of the layout's own bottom margin.
        params.bottomMargin += viewUtil().getNaviBarHeight(requireContext())
        cancelButton.setLayoutParams(params)

        return root
    }

    override fun closeView() {
        // super.closeView runs first, then onCloseView, so it follows every choice, including taps
        // outside the dialog.
        super.closeView()
        callback?.onCloseView()
    }
}
