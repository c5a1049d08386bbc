/*
 * Navigation requests from the paywall: either close it, or ask for a review and then close.
 */
package app.zentalin.purchase.paywall.ui

sealed interface PaywallNavigationEvent {
    data object Close : PaywallNavigationEvent
    data object RequestReviewAndClose : PaywallNavigationEvent
}
