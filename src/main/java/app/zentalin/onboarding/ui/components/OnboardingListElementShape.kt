/*
 * Enumerates two shape choices, Pill and Rounded, for onboarding list elements.
 */
package app.zentalin.onboarding.ui.components

enum class OnboardingListElementShape {
    Pill, Rounded,
}
