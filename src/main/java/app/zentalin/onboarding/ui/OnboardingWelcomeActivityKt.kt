/*
 * Extension that opens OnboardingWelcomeActivity as a modal, flagged by the modalActivity extra,
 * requesting a result and skipping the transition animation.
 */
@file:JvmName("OnboardingWelcomeActivityKt")

package app.zentalin.onboarding.ui

import android.app.Activity
import android.content.Intent

fun Activity.showOnboarding() {
    val intent = Intent(this, OnboardingWelcomeActivity::class.java).apply {
        putExtra("modalActivity", true)
    }
    startActivityForResult(intent, 322)
    @Suppress("DEPRECATION")
    overridePendingTransition(0, 0)
}
