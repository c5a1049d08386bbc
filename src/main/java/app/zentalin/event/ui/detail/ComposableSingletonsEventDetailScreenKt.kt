/*
 * Holds four reusable composable lambdas. Three of them render EventDetailContent from fixed
 * PreviewData events, each with a handler that ignores every EventDetailUiEvent. The fourth draws
 * a delete icon tinted with the theme's secondary text color.
 */
package app.zentalin.event.ui.detail

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.theme.Theme

internal object ComposableSingletonsEventDetailScreenKt {
    /**
     * Renders the shift sample with eventCategoryType set to 2, while the other two state-building
     * lambdas leave that argument at its default.
     */
    internal var `lambda-1`: @Composable (() -> Unit) = @Composable {
        val content = EventDetailUiState(
            event = PreviewData.shift,
            eventCategoryType = 2
        )
        // remember keeps one no-op handler instance across recompositions, so EventDetailContent
        // keeps receiving the same callback object.
        val onEvent = remember { { event: EventDetailUiEvent -> } }
        EventDetailContent(content, onEvent)
    }

    internal var `lambda-2`: @Composable (() -> Unit) = @Composable {
        val content = EventDetailUiState(
            event = PreviewData.event
        )
        val onEvent = remember { { event: EventDetailUiEvent -> } }
        EventDetailContent(content, onEvent)
    }

    internal var `lambda-3`: @Composable (() -> Unit) = @Composable {
        val content = EventDetailUiState(
            event = PreviewData.sharedShift
        )
        val onEvent = remember { { event: EventDetailUiEvent -> } }
        EventDetailContent(content, onEvent)
    }

    /**
     * Icon content for a delete action, pairing the garbage drawable with the delete_break string
     * as its description.
     */
    internal var `lambda-4`: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.garbage),
            contentDescription = stringResource(R.string.delete_break),
            tint = Theme.colors.textSecondary
        )
    }
}
