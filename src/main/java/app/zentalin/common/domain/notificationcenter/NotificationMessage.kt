/*
 * Defines the closed set of events that NotificationCenter carries. The objects are bare signals,
 * while the data classes carry a screen, an invite token or an optional owner id, and their value
 * equality is what lets consumed(notification) match the replayed message.
 */
package app.zentalin.common.domain.notificationcenter

import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.main.DeeplinkScreen

sealed class NotificationMessage {
    data object ProFeaturesActivated : NotificationMessage()
    data class OpenScreenFromDeeplink(val screen: DeeplinkScreen) : NotificationMessage()
    data class InviteReceived(val inviteToken: String) : NotificationMessage()
    data class OpenCalendarMenu(val ownerUserId: OwnerUserId?) : NotificationMessage()
    data object OpenInvitesListAfterTooltip : NotificationMessage()
    data object EmailVerified : NotificationMessage()
    data object LoggedInFromSharing : NotificationMessage()
    data object CloudSyncActivated : NotificationMessage()
    data object UserInteractedWithCalendar : NotificationMessage()
}
