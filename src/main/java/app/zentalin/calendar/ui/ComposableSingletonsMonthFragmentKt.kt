/*
 * Holds one shared composable lambda that renders the full pro banner, ProBanner.
 */
package app.zentalin.calendar.ui

import androidx.compose.runtime.Composable

import app.zentalin.common.ui.components.ProBanner

@Suppress("ObjectPropertyname")
object `ComposableSingletons$MonthFragmentKt` {
    internal val lambda_1: @Composable () -> Unit = {
        ProBanner()
    }
}
