/*
 * Holds one shared composable lambda that renders the small pro banner, ProBannerSmall.
 */
package app.zentalin.calendar.ui

import androidx.compose.runtime.Composable

import app.zentalin.common.ui.components.ProBannerSmall

@Suppress("ObjectPropertyname")
object `ComposableSingletons$DaySelectionFragmentKt` {
    internal val lambda_1: @Composable () -> Unit = {
        ProBannerSmall()
    }
}
