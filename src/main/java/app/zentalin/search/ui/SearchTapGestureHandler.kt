/*
 * Runs detectTapGestures with no callbacks attached. As a singleton object, one handler instance
 * is shared by every pointer-input use.
 */
package app.zentalin.search.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object SearchTapGestureHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures()
    }
}
