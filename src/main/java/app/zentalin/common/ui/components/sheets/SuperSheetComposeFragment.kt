/*
 * Builds the sheet's view as a ComposeView that themes the content, provides sheet-specific
 * composition locals and lays out the subclass's SheetContent inside inset padding and a width
 * cap. Subclasses supply only SheetContent and may override contentWindowInsets and sheetMaxWidth.
 * onCreateView is final, so every subclass gets the same wrapping. The inherited behavior is a
 * lateinit set in the base onViewCreated, so it is read only inside the setContent lambda, not
 * during onCreateView itself.
 */
package app.zentalin.common.ui.components.sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.Dp
import app.zentalin.common.ui.components.bars.LocalNavigationContextSource
import app.zentalin.common.ui.components.bars.SheetNavigationContext
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.interop.LegacyCardBridge
import app.zentalin.common.ui.interop.LocalLegacyCardBridge

/**
 * Bottom sheet fragment that hosts its Compose content from [SheetContent].
 */
abstract class SuperSheetComposeFragment : SuperSheetFragment() {

    @Composable
    abstract fun SheetContent()

    open val contentWindowInsets: WindowInsets
        @Composable get() = WindowInsets.statusBars
    /**
     * Replaces the base MATCH_PARENT so the native sheet container takes the height of the
     * composed content. The base onViewCreated applies it to the sheet's layout params.
     */
    override val nativeSheetHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Caps the content width. The outer Box fills the width and centres the inner Box
     * horizontally, so on wide screens the content stays centred at this width.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    open val sheetMaxWidth: Dp = BottomSheetDefaults.SheetMaxWidth

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Built with childFragmentManager, so any legacy fragments it hosts become child fragments
        // of this sheet.
        val bridge = LegacyCardBridge(childFragmentManager)

        return ComposeView(requireContext()).apply {
                setContent {
                    // Disposes the composition when the fragment's view lifecycle is destroyed,
                    // rather than whenever the view leaves its window.
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                    ZentalinScreen {
                        // Closing from the content goes through the overridden dismiss(), so the
                        // sheet first animates to hidden instead of vanishing.
                        CompositionLocalProvider(
                            LocalCloseBottomSheet provides { dismiss() },
                            LocalBottomSheetBehavior provides behavior,
                            LocalLegacyCardBridge provides bridge,
                            LocalNavigationContextSource provides SheetNavigationContext,
                        ) {

                            // Applies the insets and the nested-scroll link here, once, so
                            // SheetContent needs neither. BottomCenter only positions the narrower
                            // inner Box horizontally.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .windowInsetsPadding(contentWindowInsets)
                                    // Connects Compose nested scrolling with the view-based sheet.
                                    .nestedScroll(connection = rememberNestedScrollInteropConnection()),
                                contentAlignment = Alignment.BottomCenter) {
                                Box(
                                    modifier = Modifier.widthIn(max = sheetMaxWidth),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    SheetContent()
                                }
                            }
                        }
                    }
                }
            }
    }
}
