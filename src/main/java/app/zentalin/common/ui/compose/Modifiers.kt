package app.zentalin.common.ui.compose

import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.zentalin.R

@Composable
fun Modifier.tableMaxWidth(): Modifier = widthIn(max = dimensionResource(R.dimen.table_content_width_max))

@Composable
fun Modifier.tableWidth(): Modifier = width(dimensionResource(R.dimen.form_width))

@Composable
fun Modifier.conditional(condition: Boolean, block: @Composable Modifier.() -> Modifier): Modifier {
    return if (condition) then(block()) else this
}

/**
 * Consumes every pointer change that reaches this modifier after the content has handled it, so
 * enclosing scrollables and sheets do not react to the same gesture.
 */
fun Modifier.consumeAllTouchEvents(): Modifier = pointerInput(Unit) {
    awaitPointerEventScope {
        while (true) {
            awaitPointerEvent().changes.forEach { it.consume() }
        }
    }
}
