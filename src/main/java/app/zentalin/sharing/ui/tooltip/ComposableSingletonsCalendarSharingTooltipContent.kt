/*
 * Holds two composable lambdas as single shared instances: one places
 * CalendarSharingTooltipContent inside a SuperSheet with an empty callback, the other renders
 * SharingTooltipExplanationView as a navigation destination.
 */
package app.zentalin.sharing.ui.tooltip

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import app.zentalin.common.ui.components.sheets.SuperSheet

@Suppress("ktlint")
internal object ComposableSingletonsCalendarSharingTooltipContent {
  private val sheetLambda: @Composable() () -> Unit =
    @Composable {
      SuperSheet({ }) { CalendarSharingTooltipContent() }
    }
  /**
   * The NavBackStackEntry argument is ignored, so this destination always shows the same
   * explanation view.
   */
  internal val sharingTooltipExplanationContent: @Composable() AnimatedContentScope.(NavBackStackEntry) -> Unit =
    @Composable
    { it: NavBackStackEntry ->
      SharingTooltipExplanationView()
    }
}
