package app.zentalin.event.ui.detail

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Detects taps without reacting to them, so they are consumed here.
internal object EventDetailContentTapHandler : PointerInputEventHandler {

    /**
     * No callbacks are passed, so a tap triggers no action.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures()
    }
}
