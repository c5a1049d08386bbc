/*
 * Tells where the paywall was opened from: the default entry or onboarding.
 */
package app.zentalin.purchase.paywall.ui

enum class PaywallOrigin {
    Default,
    Onboarding,
}
