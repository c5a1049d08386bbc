/*
 * Opens the paywall activity from any Activity using the shared slide-up start transition.
 */
@file:JvmName("PaywallActivityKt")

package app.zentalin.purchase.paywall.ui

import android.app.Activity
import android.content.Intent
import app.zentalin.common.ui.theme.startSlideUpActivity

fun Activity.showPaywall() = startSlideUpActivity(Intent(this, PaywallActivity::class.java))
