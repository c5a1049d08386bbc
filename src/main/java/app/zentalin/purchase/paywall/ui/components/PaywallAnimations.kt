/*
 * Compose content transform that fades incoming paywall content in as outgoing content fades out.
 */
package app.zentalin.purchase.paywall.ui.components

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

val PaywallTransitionSpec: ContentTransform = fadeIn() togetherWith fadeOut()
