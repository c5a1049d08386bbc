package app.zentalin.common.ui.compose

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
