/*
 * Turns each set of edit-sheet inputs into a Notification and a save flag, then forwards the
 * resulting CustomNotificationUiState downstream. The view model's originalNotification supplies
 * the uuid and the baseline for change detection.
 */
package app.zentalin.notification.ui.edit

import app.zentalin.common.domain.SuperId
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationOrigin
import app.zentalin.shared.domain.models.NotificationUtils
import app.zentalin.shared.domain.models.notificationEquals
import kotlinx.coroutines.flow.FlowCollector

class InputsToUiStateCollector(
    private val collector: FlowCollector<CustomNotificationUiState>,
    private val model: CustomNotificationViewModel
) : FlowCollector<CustomNotificationUiState.Inputs> {

    override suspend fun emit(inputs: CustomNotificationUiState.Inputs) {
        // When editing, the original uuid is kept. With no original, a fresh id is generated on
        // every emit, so successive states carry different ids.
        val id = model.originalNotification?.uuid ?: SuperId.uuidBase62()
        val direction = inputs.selectedDirection
        val origin = inputs.selectedOrigin
        val offset = NotificationUtils.secondsForUnitOffset(
            unitOffset = inputs.selectedUnitOffset,
            unit = inputs.selectedUnit,
        ).value
        var notification = Notification(
            uuid = id,
            direction = direction,
            origin = origin,
            offset = offset,
        )
        // This is computed before the substitution below, so it reflects the raw inputs. It is
        // always true when creating, and otherwise true only when notificationEquals finds a
        // difference.
        val canSave = model.originalNotification == null
            || !notification.notificationEquals(model.originalNotification)
        // A zero offset from Start is swapped for the default notification, with the id chosen the
        // same way as above.
        if (inputs.selectedUnitOffset == 0 && inputs.selectedOrigin == NotificationOrigin.Start) {
            notification = NotificationUtils.defaultNotification.copy(
                uuid = model.originalNotification?.uuid ?: SuperId.uuidBase62()
            )
        }
        val state = CustomNotificationUiState(
            inputs = inputs,
            notification = notification,
            canSave = canSave,
        )
        collector.emit(state)
    }
}
