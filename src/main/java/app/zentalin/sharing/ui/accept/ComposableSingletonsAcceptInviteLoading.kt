/*
 * Defines composable lambdas as values on an object: one draws the skeleton for the accept-invite
 * loading state, and the others render AcceptInviteLoading inside PreviewBottomSheet. The skeleton
 * is a ColumnScope extension, so it can only run inside a Column. It stacks a top spacer, a
 * circular initials placeholder, a rounded title bar, a weighted spacer and a button-shaped box.
 * Each preview pairs a content lambda with a wrapper that passes that content to
 * PreviewBottomSheet.
 */
@file:Suppress("ktlint")

package app.zentalin.sharing.ui.accept

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.components.SkeletonLoadingBox
import app.zentalin.common.ui.components.bars.footerNavigationBarsPadding
import app.zentalin.common.ui.compose.PreviewBottomSheet
import app.zentalin.common.ui.theme.Theme

internal object ComposableSingletonsAcceptInviteLoading {
    /**
     * The bubble and top spacer sizes come from the shared acceptSheet values, and the button box
     * uses the real button height and shape, so the placeholders line up with the loaded sheet.
     */
    @Suppress("ktlint")
    val loadingSkeleton: @Composable ColumnScope.() -> Unit = {
        Spacer(modifier = Modifier.height(acceptSheetTopSpacer))

        SkeletonLoadingBox(
            modifier = Modifier
                .clip(shape = CircleShape)
                .size(acceptSheetInitialsBubbleHeight),
        )
        Spacer(modifier = Modifier.height(30.dp))

        // Title placeholder
        SkeletonLoadingBox(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
                .padding(
                    horizontal = Theme.dimens.tinyContentPadding,
                    vertical = 0.dp,
                )
                .clip(
                    shape = RoundedCornerShape(12.dp),
                ),
        )

        // Flexible spacer to push button to bottom
        Spacer(modifier = Modifier.weight(1f))

        // Button placeholder
        SkeletonLoadingBox(
            modifier = Modifier
                .footerNavigationBarsPadding()
                .fillMaxWidth()
                .height(dimensionResource(id = R.dimen.button_height))
                .clip(ButtonDefaults.shape),
        )
    }
    /**
     * remember keeps the same no-op onEvent instance across recompositions, so the preview does
     * not hand AcceptInviteLoading a new lambda each time.
     */
    private val previewContent: @Composable ColumnScope.() -> Unit = {
        AcceptInviteLoading(onEvent = remember { { } })
    }

    /**
     * Shows previewContent inside the bottom-sheet preview frame.
     */
    @Suppress("ktlint")
    private val preview: @Composable () -> Unit = {
        PreviewBottomSheet(content = previewContent)
    }

    /**
     * Renders the same AcceptInviteLoading call as previewContent.
     */
    @Suppress("ktlint")
    private val secondPreviewContent: @Composable ColumnScope.() -> Unit = {
        AcceptInviteLoading(onEvent = remember { { } })
    }

    /**
     * Puts secondPreviewContent in its own PreviewBottomSheet.
     */
    @Suppress("ktlint")
    private val secondPreview: @Composable () -> Unit = {
        PreviewBottomSheet(content = secondPreviewContent)
    }
}
