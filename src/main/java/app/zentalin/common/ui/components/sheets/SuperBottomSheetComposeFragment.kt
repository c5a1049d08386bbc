package app.zentalin.common.ui.components.sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.interop.LegacyCardBridge
import app.zentalin.common.ui.interop.LocalLegacyCardBridge

/**
 * Base class for bottom-sheet screens whose UI is a Compose tree. Subclasses implement
 * [SheetContent] and get a [ComposeView] from which the sheet can be dismissed via
 * [LocalCloseBottomSheet].
 *
 * The sheet height defaults to WRAP_CONTENT.
 */
abstract class SuperBottomSheetComposeFragment: SuperBottomSheetFragment() {

    /**
     * Content of the sheet, placed bottom-centered inside a box padded by [contentWindowInsets].
     */
    @Composable abstract fun SheetContent()

    /**
     * Insets applied around [SheetContent]. Defaults to the status bars.
     */
    open val contentWindowInsets: WindowInsets
        /**
         * The getter is composable, so overrides may read composition-dependent insets; it is
         * re-read whenever the content recomposes.
         */
        @Composable get() = WindowInsets.statusBars

    /**
     * -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    override val nativeSheetHeight: Int = -2 // WRAP_CONTENT

    /**
     * Final so subclasses supply only SheetContent and cannot replace this Compose host.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Built once per view, outside setContent, so recomposition reuses the same bridge; it
        // gets the child fragment manager, not the parent one.
        val bridge = LegacyCardBridge(childFragmentManager)
        return ComposeView(requireContext()).apply {
            setContent {
                // Exposes dismissal, the sheet behavior and the legacy card bridge to the content.
                ZentalinScreen {
                    // Content outside this provider sees LocalBottomSheetBehavior as null.
                    CompositionLocalProvider(
                        LocalCloseBottomSheet provides { dismiss() },
                        LocalBottomSheetBehavior provides behavior,
                        LocalLegacyCardBridge provides bridge
                    ) {
                        Box(
                            Modifier.windowInsetsPadding(contentWindowInsets),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            SheetContent()
                        }
                    }
                }
            }
        }
    }
}
