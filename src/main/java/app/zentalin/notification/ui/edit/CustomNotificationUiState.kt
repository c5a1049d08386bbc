/*
 * Holds the custom notification screen's state: the four user selections, the offset and unit
 * choices offered, the resulting notification and whether the done button shows.
 */
package app.zentalin.notification.ui.edit

import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin
import app.zentalin.shared.domain.models.NotificationUnit
import app.zentalin.shared.domain.models.NotificationUtils

data class CustomNotificationUiState(
    val inputs: Inputs,
    val unitOffsetValues: List<Int> = NotificationUtils.offsetRangeFor(inputs.selectedUnit),
    val unitValues: List<NotificationUnit> = NotificationUnit.entries,
    val resultingNotification: Notification = NotificationUtils.getDefaultNotification(),
    val showDoneButton: Boolean = false,
) {
    data class Inputs(
        val selectedUnitOffset: Int,
        val selectedUnit: NotificationUnit,
        val selectedDirection: NotificationDirection,
        val selectedOrigin: NotificationOrigin,
    )
}
