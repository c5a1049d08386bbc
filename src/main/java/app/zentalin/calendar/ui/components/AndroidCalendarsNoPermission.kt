/*
 * Shows the calendar section when Android calendar access is missing, offering either a button
 * that asks for the permissions or, when asking is not allowed, a notice with a link to the app
 * settings. The public composable re-reads the permission state each time the lifecycle reaches
 * RESUMED and again after the system permission dialog returns. Both paths report the outcome to
 * the caller as an OnPermissionResult event, and the caller supplies the next NoPermission state.
 * The three private views only lay out text and a button, and the request views receive the
 * launcher call as their onClick.
 */
package app.zentalin.calendar.ui.components

import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.zentalin.R
import app.zentalin.calendar.ui.AndroidCalendarsUiEvent
import app.zentalin.calendar.ui.AndroidCalendarsUiState
import app.zentalin.common.ui.components.ExtraSmallActionButton
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.checkAllPermissionsState
import app.zentalin.common.utils.openAppSettings
import app.zentalin.event.data.androidCalendarPermissions

/**
 * Top inset shared by all three views so the section starts at the same height whichever one is
 * shown.
 */
private val NoPermissionSectionTopPadding: Dp = 60.dp

/**
 * Picks a view from two flags. When mayRequest is false, PermissionDeniedView is shown and
 * isOnboardingVersion is ignored. When mayRequest is true, isOnboardingVersion picks between
 * RequestAccessView and ShowMoreView.
 */
@Composable
fun AndroidCalendarsNoPermissionView(
    permission: AndroidCalendarsUiState.NoPermission,
    handleUiEvent: (AndroidCalendarsUiEvent) -> Unit,
    isOnboardingVersion: Boolean = false,
    modifier: Modifier = Modifier
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Collecting the lifecycle state as Compose state makes each state change recompose this
    // function and restart the LaunchedEffect below with the new key.
    val lifecycleState = lifecycleOwner.lifecycle.currentStateFlow.collectAsState()
    val activity = LocalActivity.current

    // Re-check the permission state whenever the lifecycle reaches RESUMED
    LaunchedEffect(lifecycleState.value) {
        // Other states such as STARTED or CREATED do nothing. Returning from the settings screen
        // that PermissionDeniedView opens brings the activity back to RESUMED, so changes made
        // there are picked up.
        if (lifecycleState.value == Lifecycle.State.RESUMED) {
            // Without a hosting activity the check is skipped and no event is sent.
            val act = activity ?: return@LaunchedEffect

            val result = act.checkAllPermissionsState(
                permissions = androidCalendarPermissions
            )

            handleUiEvent(
                AndroidCalendarsUiEvent.OnPermissionResult(result)
            )
        }
    }

    // The map of granted results that the contract passes to this lambda is not read. Instead the
    // state is re-read through the activity, the same way as on resume, so both paths produce the
    // same kind of result.
    val multiplePermissionsLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestMultiplePermissions()
        ) {
            val act = activity ?: return@rememberLauncherForActivityResult

            val result = act.checkAllPermissionsState(
                permissions = androidCalendarPermissions
            )

            handleUiEvent(
                AndroidCalendarsUiEvent.OnPermissionResult(result)
            )
        }

    // Only the request views launch the system dialog. The denied view can only send the user to
    // the app settings.
    if (permission.mayRequest) {
        if (isOnboardingVersion) {
            RequestAccessView(
                onClick = {
                    multiplePermissionsLauncher.launch(androidCalendarPermissions)
                },
                modifier = modifier
            )
        } else {
            ShowMoreView(
                onClick = {
                    multiplePermissionsLauncher.launch(androidCalendarPermissions)
                },
                modifier = modifier
            )
        }
    } else {
        PermissionDeniedView(modifier = modifier)
    }
}

@Composable
private fun PermissionDeniedView(modifier: Modifier = Modifier) {
    val activity = LocalActivity.current

    Column(
        modifier = modifier
            .padding(horizontal = Theme.dimens.mediumContentPadding)
            .padding(top = NoPermissionSectionTopPadding),
        verticalArrangement = Arrangement.spacedBy(30.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The shared string resource is adapted at runtime by replacing every literal "iOS"
        // substring with "Android". Text without that exact substring is shown unchanged.
        Text(
            text = stringResource(R.string.permission_warning)
                .replace("iOS", "Android"),
            style = Theme.types.detail,
            color = Theme.colors.textGray,
            textAlign = TextAlign.Center
        )

        // If no activity is available, tapping the button does nothing.
        ExtraSmallActionButton(
            onClick = {
                activity?.let { it.openAppSettings() }
            },
            text = stringResource(R.string.ios_settings)
                .replace("iOS", "Android"),
            contentColor = Theme.colors.textGray,
            modifier = Modifier.padding(horizontal = Theme.dimens.contentPadding)
        )
    }
}

@Composable
private fun RequestAccessView(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(horizontal = Theme.dimens.mediumContentPadding)
            .padding(top = NoPermissionSectionTopPadding),
        verticalArrangement = Arrangement.spacedBy(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.calendar_permissions_text)
                .replace("iOS", "Android"),
            style = Theme.types.detail,
            color = Theme.colors.textGray,
            textAlign = TextAlign.Center
        )

        // Both horizontal paddings apply one after the other, so the button's side inset is
        // mediumContentPadding plus contentPadding.
        ExtraSmallActionButton(
            onClick = onClick,
            text = stringResource(R.string.calendar_request_permissions_button_title),
            modifier = Modifier
                .padding(horizontal = Theme.dimens.mediumContentPadding)
                .padding(horizontal = Theme.dimens.contentPadding)
        )
    }
}

@Composable
private fun ShowMoreView(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .padding(horizontal = Theme.dimens.mediumContentPadding)
            .padding(top = NoPermissionSectionTopPadding),
        verticalArrangement = Arrangement.spacedBy(30.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Unlike RequestAccessView, this view shows only the button with no explanatory text,
        // aligned to the start edge.
        ExtraSmallActionButton(
            onClick = onClick,
            text = stringResource(R.string.show_more),
            modifier = Modifier
                .padding(horizontal = Theme.dimens.mediumContentPadding)
                .padding(horizontal = Theme.dimens.contentPadding)
        )
    }
}
