/*
 * Maps each icon name to a Material filled vector. Plus draws Icons.Filled.Add, and Lock draws
 * Icons.Filled.Lock.
 */
package app.zentalin.common.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Vector icons drawn by [app.zentalin.common.ui.components.ZentaLinIconView].
 */
enum class SvgIcon(val imageVector: ImageVector) {
    Lock(Icons.Filled.Lock),
    Plus(Icons.Filled.Add),
}
