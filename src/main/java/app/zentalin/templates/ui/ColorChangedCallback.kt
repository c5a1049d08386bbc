/*
 * Saves a color picked on the color keyboard to the edited template, then redraws the list and
 * reports the changed input.
 */
package app.zentalin.templates.ui

class ColorChangedCallback(private val activity: EditTemplateActivity): ColorKeyboardFragment.OnColorChanged {
    override fun colorChanged(color: String) {
        activity.edit.color = color

        activity.adapter?.notifyDataSetChanged()
        activity.inputChanged()
    }
}
