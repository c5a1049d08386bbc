/*
 * Holds Android resource IDs used by the theme.
 */
package app.zentalin.common.ui.theme

import app.zentalin.R

data class ZentalinResources(
    var closeButton: Int,
    var formBorderWidth: Int,

    //Text
    var lineHeight: Int
) {
    /**
     * Outside the constructor, so equals, hashCode and copy ignore it.
     */
    val formInnerPadding: Int = R.dimen.form_inner_padding
}
