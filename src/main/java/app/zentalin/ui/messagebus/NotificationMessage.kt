/*
 * Closed set of messages that NotificationCenter carries and observers filter by type.
 */
package app.zentalin.ui.messagebus

sealed interface NotificationMessage {
    data object ProFeaturesActivated : NotificationMessage
    data class PurchaseAlreadyLinked(val linkedAccount: String) : NotificationMessage
}
