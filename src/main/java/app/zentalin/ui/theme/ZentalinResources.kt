/*
 * Holds the resource IDs that differ between light and dark themes. ZentalinTheme provides either
 * darkResources or lightResources through LocalZentalinResources.
 */
package app.zentalin.ui.theme

import app.zentalin.R

public class ZentalinResources
internal constructor(
    public val closeButton: Int,
    public val lineHeight: Int,
) {
    // This is the same dimension ID in every instance, so equality, hashing and toString leave it
    // out.
    public val formInnerPadding: Int = R.dimen.form_inner_padding

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZentalinResources) return false

        if (closeButton != other.closeButton) return false
        if (lineHeight != other.lineHeight) return false

        return true
    }

    public override fun hashCode(): Int {
        var result = closeButton.hashCode()
        result = 31 * result + lineHeight.hashCode()
        return result
    }

    public override fun toString(): String =
        "ZentalinResources(closeButton=$closeButton, lineHeight=$lineHeight)"
}
