/*
 * Saves the color picked on the color keyboard into the edited template, then redraws the list and
 * flags the edit.
 */
package app.zentalin

class ColorChangedCallback(private val activity: EditTemplateActivity) :
    ColorKeyboardFragment.OnColorChanged {

    override fun colorChanged(color: String) {
        activity.edit.colorDummy = color

        activity.adapter?.notifyDataSetChanged()

        activity.inputChanged()
    }
}
