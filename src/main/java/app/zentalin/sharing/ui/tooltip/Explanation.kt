package app.zentalin.sharing.ui.tooltip

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Navigation route of the sharing tooltip's explanation screen.
 */
@Serializable
@SerialName("app.zentalin.sharing.ui.tooltip.SharingTooltipRoutes.Explanation")
data object Explanation
