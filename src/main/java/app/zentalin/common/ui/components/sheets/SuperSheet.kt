package app.zentalin.common.ui.components.sheets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.zentalin.R
import app.zentalin.common.ui.components.NavCloseButton
import app.zentalin.common.ui.components.bars.HeaderContainer
import app.zentalin.common.ui.theme.Theme

/**
 * Full-width sheet with the app's sheet shape and drag handle. [height] MatchParent lets the sheet
 * take the whole screen height, WrapContent sizes it to its content. The content closes the sheet
 * through [LocalCloseBottomSheet]. Callers name the dismiss callback onDismissRequest, onDismiss or
 * onClose; whichever is given runs once the sheet is gone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SuperSheet(
    onDismissRequest: () -> Unit = {},
    height: NativeSheetHeight = NativeSheetHeight.WrapContent,
    onDismiss: () -> Unit = onDismissRequest,
    onClose: () -> Unit = onDismiss,
    content: @Composable () -> Unit,
) {
    SuperModalBottomSheet(
        onDismissRequest = onClose,
        modifier = if (height == NativeSheetHeight.MatchParent) Modifier.fillMaxHeight() else Modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Theme.colors.backgroundSecondary,
        dragHandle = superSheetDragHandle,
    ) { content() }
}

/**
 * Header of a sheet: the title with the close button of the sheet context.
 */
@Composable
fun SuperSheetHeader(title: String) {
    val closeSheet = LocalCloseBottomSheet.current
    HeaderContainer {
        Box(
            modifier = Modifier
                .height(dimensionResource(R.dimen.header_view_height))
                .fillMaxWidth()
                .padding(horizontal = Theme.dimens.smallContentPadding),
        ) {
            NavCloseButton(modifier = Modifier.align(Alignment.CenterStart), onClick = closeSheet)
            Text(
                text = title,
                style = Theme.types.headline.copy(textAlign = TextAlign.Center),
                color = Theme.colors.textPrimary,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = Theme.dimens.navButtonSize),
            )
        }
    }
}
