/*
 * Shows a bottom sheet for picking a notification: a radio list of preset notifications, where a
 * null entry stands for "none", a "Custom" row that opens a nested sheet, and a link to a
 * notification troubleshooting screen. The current notification is matched against the presets
 * with notificationEquals, and that match decides which radio button is checked. Every choice is
 * reported through onSave as an old/new pair. The saveable isCustom flag controls whether
 * CustomNotificationSheet is shown inside the outer sheet's content.
 */
package app.zentalin.notification.ui.edit

import androidx.compose.material3.ExperimentalMaterial3Api
import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.domain.SuperId
import app.zentalin.common.ui.components.ZentalinRadioButton
import app.zentalin.common.ui.components.sheets.SuperModalBottomSheet
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItem
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.compose.SectionCardItemHeight
import app.zentalin.common.ui.theme.startSlideUpActivity
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.LocalPreferences
import app.zentalin.notification.ui.OptimizeNotificationsActivity
import app.zentalin.notification.ui.rememberNotificationFormatter
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.notificationEquals
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onSave always receives the notification that was passed in as "old". "New" is the chosen preset
 * with an assigned uuid, null when the none row is chosen, or whatever the custom sheet returns.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditNotificationSheet(
    notification: Notification?,
    onDismiss: () -> Unit,
    onSave: (old: Notification?, new: Notification?) -> Unit,
    configuration: EditNotificationSheetConfiguration,
) {
    val activity = LocalActivity.current
    val isPreview = LocalInspectionMode.current
    // Skipping the partially expanded state makes the sheet open straight to full height, with no
    // half-open stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Saveable, so an open custom sheet stays open when the composition is recreated, for example
    // after a configuration change.
    var isCustom by rememberSaveable { mutableStateOf(false) }
    val formatter = rememberNotificationFormatter()
    val coroutineScope = rememberCoroutineScope()
    val prefs = LocalPreferences.current
    SuperModalBottomSheet(
        onDismiss = onDismiss,
        sheetState = sheetState
    ) {
        // Read inside the sheet content and used by both save paths, the preset rows and the
        // custom sheet, to close the sheet after a choice.
        val closeBottomSheet = LocalCloseBottomSheet.current
        CenteredColumn(
            modifier = Modifier
                .padding(Theme.dimens.contentPadding)
                .navigationBarsPadding(),
            vertical = Arrangement.spacedBy(Theme.dimens.contentPadding)
        ) {
            Text(
                text = stringResource(R.string.notification),
                modifier = Modifier.padding(start = Theme.dimens.mediumContentPadding),
                style = Theme.types.display
            )
            // This is the first preset that notificationEquals the current notification. When no
            // preset matches, it is null, and a non-null notification with no match counts as
            // custom in the second card.
            val selected = configuration.preset.firstOrNull { item -> item.notificationEquals(notification) }
            // Plain remember, not saveable: the null row shows as selected when there is no
            // notification, or after it is tapped during this composition.
            var isNoneSelected by remember { mutableStateOf(notification == null) }
            SectionCard {
                configuration.preset.forEach { item ->
                    val isSelected = item == null && isNoneSelected || item != null && item == selected
                    // A tap reports the choice as a copy of the preset. It reuses the old
                    // notification's uuid so the edit replaces it: an old uuid X stays X. A fresh
                    // base62 id is used only when there was no notification. The null row reports
                    // null.
                    SectionCardItem(
                        height = SectionCardItemHeight.Smaller,
                        text = remember(item) { formatter.format(item) },
                        leadingIcon = {
                            ZentalinRadioButton(
                                modifier = Modifier.padding(
                                    start = Theme.dimens.tinyContentPadding
                                ),
                                checked = isSelected
                            )
                        },
                        onClick = {
                            isNoneSelected = item == null
                            onSave(notification, item?.copy(
                                uuid = notification?.uuid ?: SuperId.uuidBase62()
                            ))
                            // Close the sheet after a short delay
                            coroutineScope.launch {
                                // This runs in the composition's coroutine scope. If the sheet
                                // leaves composition within 300 ms, the close is cancelled along
                                // with the scope.
                                delay(300)
                                closeBottomSheet()
                            }
                        },
                    )
                    // A divider follows every preset row, including the last one.
                    SectionCardItemDivider()
                }
            }

            SectionCard {
                // Custom is checked only when a notification exists and none of the presets
                // matched it.
                val isCustomSelected = notification != null && selected == null
                // The subtitle shows the formatted notification only in the custom case. The
                // remember is keyed on both values, so the text is rebuilt when the notification
                // changes.
                val customText = remember(isCustomSelected, notification) {
                    if (notification != null && isCustomSelected) {
                        formatter.format(notification)
                    } else {
                        null
                    }
                }
                // Tapping this row only opens the custom sheet. Nothing is saved until that sheet
                // reports a result.
                SectionCardItem(
                    height = SectionCardItemHeight.Smaller,
                    text = stringResource(R.string.Custom),
                    leadingIcon = {
                        ZentalinRadioButton(
                            checked = isCustomSelected,
                        )
                    },
                    onClick = {
                        isCustom = true
                    },
                    subtitle = customText,
                    trailing = {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = null
                        )
                    }
                )
            }

            // The help text sits as a block centred in the column, and its lines align to the
            // block's start.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                Text(
                    text = stringResource(R.string.notification_facing_issues),
                    color = Theme.colors.textGray,
                    fontSize = 14.sp
                )
                Text(
                    text = stringResource(R.string.notification_facing_issues_help),
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clickable(
                            role = Role.Button,
                            onClick = {
                                if (activity != null) {
                                    // This opens the troubleshooting screen with the slide-up
                                    // transition. The tap does nothing when no activity is
                                    // available from LocalActivity.
                                    activity.startSlideUpActivity(
                                        Intent(
                                            activity,
                                            OptimizeNotificationsActivity::class.java
                                        )
                                    )
                                }
                            }
                        ),
                    color = Theme.colors.textGray,
                    fontSize = 14.sp,
                    textDecoration = TextDecoration.Underline
                )
            }
        }
        // The custom sheet is nested inside the outer sheet's content. Saving reports the old
        // notification and the custom result, then closes the outer sheet. Dismissing only clears
        // isCustom, which leaves the outer sheet open.
        if (isCustom) {
            CustomNotificationSheet(
                notification = notification,
                onSave = {
                    onSave(notification, it)
                    closeBottomSheet()
                },
                onDismiss = {
                    isCustom = false
                },
                configuration = configuration.customSheetConfig
            )
        }
    }
}
