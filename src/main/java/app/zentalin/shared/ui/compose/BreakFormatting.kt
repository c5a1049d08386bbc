/*
 * Builds display strings for a Break during composition, taking the formatter from LocalCalUtil
 * and caching each string with remember keyed on the Break itself.
 */
package app.zentalin.shared.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.zentalin.R
import app.zentalin.common.utils.LocalCalUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.shared.domain.models.Break

@Composable
fun Break.durationString(): String {
    val calUtil = LocalCalUtil.current
    return remember(this) {calUtil.formattedDurationDays(TimeInterval(duration))}
}
@Composable
fun Break.breakWithStartTimeString(): String {
    val calUtil = LocalCalUtil.current
    val breakString = stringResource(R.string.Break)


    // Joins the localized Break label and the short start time with a single space between them.
    return remember(this) {"$breakString ${calUtil.formattedTimeShort(TimeInterval(startTime))}"}
}
