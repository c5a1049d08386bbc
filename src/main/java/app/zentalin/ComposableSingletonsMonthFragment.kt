package app.zentalin

import androidx.compose.runtime.Composable
import app.zentalin.ui.components.ProBanner

/**
 * A composable lambda held once at file level that renders ProBanner.
 */
internal val proBannerContent: @Composable () -> Unit = {
    ProBanner()
}
