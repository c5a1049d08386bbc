/*
 * Navigation events for the paywall screen, where ClosePaywall makes the screen call onClose.
 */
package app.zentalin.purchases.paywall.ui

sealed interface PaywallNavigationEvent {
    data object ClosePaywall : PaywallNavigationEvent
}
