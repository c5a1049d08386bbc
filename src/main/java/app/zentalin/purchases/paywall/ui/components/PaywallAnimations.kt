/*
 * Defines one shared content transform: new content fades in while old content fades out, both
 * using default fade specs.
 */
package app.zentalin.purchases.paywall.ui.components

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

val PaywallTransitionSpec: ContentTransform = fadeIn() togetherWith fadeOut()
