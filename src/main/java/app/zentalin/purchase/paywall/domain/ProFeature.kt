package app.zentalin.purchase.paywall.domain

import androidx.annotation.DrawableRes

/**
 * Domain model for a Pro feature in the paywall features grid.
 *
 * @property icon Resource ID for the feature icon
 * @property title Feature title
 * @property text Feature description
 */
data class ProFeature(
    @DrawableRes val icon: Int,
    val title: String,
    val text: String,
)
