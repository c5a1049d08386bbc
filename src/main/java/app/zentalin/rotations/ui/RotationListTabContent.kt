/*
 * Renders the rotation list tab as one scrolling column: a card of reorderable rotations, an
 * add-rotation row, a tutorial link and a delete confirmation dialog. Every user action becomes a
 * RotationListUiEvent passed to actions, and what is shown is driven by the state fields editMode,
 * rotations, allTemplates and rotationForDelete. The only local state is the uuid of the row whose
 * swipe option is open, and each tap handler checks it first. Deleting takes two steps: the swipe
 * option sends SetRotationForDelete, which makes rotationForDelete non-null and shows the dialog.
 * Confirm then sends ConfirmDeleteRotation, while cancel or dismiss sends
 * SetRotationForDelete(null).
 */
package app.zentalin.rotations.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.ForEachReorderable
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.TransparentSectionCardImage
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.compose.SwipeOption
import app.zentalin.common.ui.compose.SwipeToReveal
import app.zentalin.common.ui.compose.reorderDragHandle
import app.zentalin.common.ui.dialog.MessageDialog
import app.zentalin.common.ui.dialog.MessageDialogButton
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.view.ComposePointView
import app.zentalin.templates.ui.list.ReorderableTrailingItemContent

/**
 * bottomPadding is added to the normal bottom content padding, so a caller can keep the last item
 * clear of anything drawn over the bottom of the tab.
 */
@Composable
fun RotationListTabContent(
    state: RotationListUiState,
    actions: (RotationListUiEvent) -> Unit,
    modifier: Modifier = Modifier,
    bottomPadding: Dp = 0.dp,
) {
    // verticalScroll goes on the outer modifier so the whole column scrolls as one, while the
    // padding goes on contentModifier and stays inside the scrolled content.
    CenteredColumn(
        modifier = modifier.verticalScroll(rememberScrollState()),
        contentModifier = Modifier
            .padding(top = Theme.dimens.mediumContentPadding, bottom = Theme.dimens.contentPadding + bottomPadding)
            .padding(horizontal = Theme.dimens.contentPadding),
    ) {
        // State
        val activity = LocalActivity.current
        // Uuid of the row whose swipe options are open; a tap while set only closes them
        val lastEditRotationId = remember { mutableStateOf<String?>(null) }

        // Items are keyed by uuid, so a row keeps its identity and swipe state while it moves.
        // onMove forwards whatever ForEachReorderable reports as a ReorderRotations event, and the
        // lambda given as dragHandle draws SectionCardItemDivider.
        SectionCard {
            // Rotation list
            ForEachReorderable(
                list = state.rotations,
                itemKey = { it.uuid },
                onMove = { actions(RotationListUiEvent.ReorderRotations(it)) },
                dragHandle = { SectionCardItemDivider() },
            ) { rotation, index ->
                val deleteTitle = stringResource(R.string.Delete)
                // The string and colour are read here, outside remember, because stringResource
                // and Theme are composable reads and cannot be made inside remember's calculation
                // block.
                val deleteColor = Theme.colors.buttonDestructive
                // Swiping is disabled outside edit mode. The id passed to setCurrentRevealedItem
                // becomes lastEditRotationId, which marks this row as open until a tap or a
                // confirmed delete clears it.
                SwipeToReveal(
                    options = remember {
                        // remember has no keys, so this list is built on the row's first
                        // composition and then reused. Its single option does not delete anything;
                        // it only marks the rotation for deletion, which opens the dialog.
                        listOf(
                            SwipeOption(
                                text = deleteTitle,
                                backgroundColor = deleteColor,
                                onClick = { actions(RotationListUiEvent.SetRotationForDelete(rotation)) },
                            ),
                        )
                    },
                    height = SectionCardItemHeight.EditTemplate.dp,
                    enabled = state.editMode,
                    itemKey = rotation.uuid,
                    revealedItemKey = lastEditRotationId.value,
                    setCurrentRevealedItem = { lastEditRotationId.value = it },
                ) {
                    // The subtitle formats rotation.days through the i_days string. The leading
                    // icon passes the rotation together with state.allTemplates to
                    // ComposePointView at 28dp.
                    SectionCardItem(
                        height = SectionCardItemHeight.EditTemplate,
                        text = rotation.title,
                        subtitle = stringResource(R.string.i_days, rotation.days),
                        onClick = {
                            if (lastEditRotationId.value == null && !state.editMode && activity != null) {
                                // Opening the editor needs all three conditions: no row revealed,
                                // edit mode off, and an activity. For example, a tap in edit mode
                                // never opens the editor.
                                actions(RotationListUiEvent.EditRotation(activity, rotation))
                            } else {
                                // This branch also runs when edit mode is on or the activity is
                                // null. Clearing the id then closes any open swipe, because
                                // SwipeToReveal receives it through revealedItemKey.
                                lastEditRotationId.value = null
                            }
                        },
                        leadingIcon = { ComposePointView(rotation, state.allTemplates, 28.dp) },
                        trailing = {
                            ReorderableTrailingItemContent(
                                modifier = Modifier.reorderDragHandle(index, this@ForEachReorderable.state),
                                showDragHandle = state.editMode,
                            )
                        },
                    )
                }
            }
            // New rotation
            Expandable(
                visible = !state.editMode,
            ) {
                // Expandable hides this row while edit mode is on, so new rotations can only be
                // added outside edit mode.
                SectionCardItem(
                    height = SectionCardItemHeight.EditTemplate,
                    text = stringResource(R.string.rotation_list_add_rotation),
                    onClick = {
                        if (lastEditRotationId.value == null) {
                            // Unlike the rotation rows, this handler does not check editMode,
                            // because the row is shown only when editMode is false.
                            if (activity != null) {
                                actions(RotationListUiEvent.NewRotation(activity))
                            }
                        } else {
                            // When a row's delete option is open, the first tap here only closes
                            // it, and a second tap is needed to add a rotation.
                            lastEditRotationId.value = null
                        }
                    },
                    leadingIcon = { TransparentSectionCardImage() },
                )
            }
        }

        // Tutorial
        Column(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 50.dp)
                .alpha(0.8f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    // The tutorial tap ignores lastEditRotationId, so an open swipe stays open. It
                    // is skipped when there is no activity, and indication = null removes the
                    // ripple.
                    if (activity != null) {
                        actions(RotationListUiEvent.ShowTutorial(activity))
                    }
                },
            verticalArrangement = Arrangement.spacedBy(Theme.dimens.smallContentPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // alpha(0.8f) on the parent dims both this text and the icon below, and the whole
            // column is the tap target.
            Text(
                text = stringResource(R.string.watch_video_tutorial),
                color = Theme.colors.textSecondary,
            )
            // contentDescription is null because the text above already says what the tap does.
            Icon(
                painter = painterResource(R.drawable.icon_play_large),
                contentDescription = null,
                tint = Theme.colors.imageSecondary,
            )
        }

        // Delete message
        MessageDialog(
            visible = state.rotationForDelete != null,
            title = null,
            message = stringResource(R.string.Delete),
            buttons = listOf(
                MessageDialogButton(
                    text = stringResource(R.string.Delete),
                    textColor = Theme.colors.textWhite,
                    backgroundColor = Theme.colors.buttonDestructive,
                    action = {
                        actions(RotationListUiEvent.ConfirmDeleteRotation)
                        lastEditRotationId.value = null
                    },
                ),
                MessageDialogButton(
                    text = stringResource(R.string.Cancel),
                    textColor = Theme.colors.textPrimary,
                    backgroundColor = Theme.colors.buttonNegative,
                    action = { actions(RotationListUiEvent.SetRotationForDelete(null)) },
                ),
            ),
            onDismiss = { actions(RotationListUiEvent.SetRotationForDelete(null)) },
        )
    }
}
