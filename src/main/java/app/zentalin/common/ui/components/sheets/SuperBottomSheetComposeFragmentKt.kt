@file:JvmName("SuperBottomSheetComposeFragmentKt")

package app.zentalin.common.ui.components.sheets

import androidx.compose.runtime.compositionLocalOf
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * CompositionLocal holding the behavior of the hosting bottom sheet; null outside a sheet.
 */
val LocalBottomSheetBehavior = compositionLocalOf<BottomSheetBehavior<*>?> { null }

/**
 * CompositionLocal holding the action that closes the enclosing sheet; does nothing outside a
 * sheet.
 */
val LocalCloseBottomSheet = compositionLocalOf<() -> Unit> { {} }

/**
 * True inside a sheet, where headers get no status bar padding.
 */
val LocalIsInBottomSheet = compositionLocalOf { false }
