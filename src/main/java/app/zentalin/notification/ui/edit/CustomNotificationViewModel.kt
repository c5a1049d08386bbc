/*
 * Holds the editable inputs for a custom notification and turns them into a screen state. UI
 * events each replace one field of the inputs held in a MutableStateFlow, and uiState maps every
 * new value to a Notification built from those inputs. It also works out whether that notification
 * differs from the one being edited, and maps a zero offset from the start to the default
 * notification. The inputs start from the edited notification when one is given, or else from
 * fixed defaults.
 */
package app.zentalin.notification.ui.edit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.zentalin.common.domain.SuperId
import app.zentalin.common.utils.TimeInterval
import app.zentalin.main.di.AppModule
import app.zentalin.notification.ui.edit.CustomNotificationUiState.Inputs
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin
import app.zentalin.shared.domain.models.NotificationUnit
import app.zentalin.shared.domain.models.NotificationUtils
import app.zentalin.shared.domain.models.notificationEquals
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class CustomNotificationViewModel(
    internal val originalNotification: Notification?,
) : ViewModel() {

    object Factory {
        /**
         * Builds the view model for editing originalNotification, where null means a new
         * notification is being created.
         */
        fun create(
            originalNotification: Notification?,
            appModule: AppModule
        ): CustomNotificationViewModel {
            return CustomNotificationViewModel(
                originalNotification = originalNotification
            )
        }
    }

    /**
     * Lazy so that the same starting inputs are shared by the MutableStateFlow and the stateIn
     * initial value. It is computed once, on first use during construction.
     */
    private val initialInputs: Inputs by lazy {
        if (originalNotification == null) {
            Inputs(
                selectedUnitOffset = 0,
                selectedUnit = NotificationUnit.Minute,
                selectedDirection = NotificationDirection.Before,
                selectedOrigin = NotificationOrigin.Start
            )
        } else {
            // The stored offset in seconds is first matched to a unit, and the count in that unit
            // is then derived from the same seconds, so the two fields describe the original
            // offset together.
            val unit = NotificationUtils.unitForSeconds(TimeInterval(originalNotification.offset))
            Inputs(
                selectedUnit = NotificationUtils.unitForSeconds(TimeInterval(originalNotification.offset)),
                selectedUnitOffset = NotificationUtils.unitOffsetForSeconds(
                    offset = TimeInterval(originalNotification.offset),
                    unit = unit
                ),
                selectedDirection = originalNotification.direction,
                selectedOrigin = originalNotification.origin
            )
        }

    }

    private val inputs = MutableStateFlow<Inputs>(initialInputs)

    val uiState: StateFlow<CustomNotificationUiState> = inputs.map {
        // The uuid is kept for an edited notification. For a new one, a fresh id is generated on
        // every emission, so the id changes with each input change.
        val resultNotification = Notification(
            uuid = originalNotification?.uuid ?: SuperId.uuidBase62(),
            direction = it.selectedDirection,
            origin = it.selectedOrigin,
            offset = NotificationUtils.secondsForUnitOffset(
                selectedUnitOffset = it.selectedUnitOffset,
                selectedUnit = it.selectedUnit
            ).value,
            null,
        )
        // A new notification always counts as changed. An edited one counts only when the rebuilt
        // notification differs from it.
        val hasPendingChanges =
            originalNotification == null || !resultNotification.notificationEquals(originalNotification)

        // A zero offset from the start is shown as the default notification
        val selectedNotification = if (it.selectedUnitOffset == 0 && it.selectedOrigin == NotificationOrigin.Start) {
            // The uuid is reused so the default stands in for the same notification, not a new
            // one.
            NotificationUtils.getDefaultNotification().copy(
                uuid = originalNotification?.uuid ?: SuperId.uuidBase62()
            )
        } else {
            resultNotification
        }

        CustomNotificationUiState(
            inputs = it,
            resultingNotification = selectedNotification,
            showDoneButton = hasPendingChanges
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = CustomNotificationUiState(
            inputs = initialInputs,
        )
    )

    /**
     * Each event copies the current inputs with one field replaced, and uiState then recomputes
     * from the new value.
     */
    fun handleUiEvent(event: CustomNotificationUiEvent) {
        when (event) {
            is CustomNotificationUiEvent.ChangeUnitOffset -> {
                inputs.update { it.copy(selectedUnitOffset = event.unitOffset) }
            }
            is CustomNotificationUiEvent.ChangeUnit -> {
                inputs.update { it.copy(selectedUnit = event.unit) }
            }
            is CustomNotificationUiEvent.ChangeDirection -> {
                inputs.update { it.copy(selectedDirection = event.direction) }
            }
            is CustomNotificationUiEvent.ChangeOrigin -> {
                inputs.update { it.copy(selectedOrigin = event.origin) }
            }
        }
    }
}
