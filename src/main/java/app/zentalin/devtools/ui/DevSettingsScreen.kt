/*
 * Draws the developer settings screen in Compose. It reads a DevSettingsUiState and reports most
 * user actions as DevSettingsUiEvent values through one onEvent callback. Three actions do not go
 * through onEvent: the close button finishes the activity, Reauthenticate calls
 * handleNetworkError, and the clipboard copies write to the clipboard directly. DevSettingsScreen
 * stacks the sections in one scrolling column. Each section sits in a collapsible Section card
 * whose rows come from the Toggle and Action helpers. Local UI state such as dropdown picks,
 * one-shot button flags and popover visibility lives in remember, and the dropdown picks are keyed
 * on their state field so they follow it when it changes.
 */
package app.zentalin.devtools.ui

import android.content.ClipData
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.toClipEntry
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

import app.zentalin.R
import app.zentalin.cloud.handleNetworkError
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.cloud.ui.userProfile.VerticalLineView
import app.zentalin.common.popups.PopupResult
import app.zentalin.common.ui.components.ArrowForExpandable
import app.zentalin.common.ui.components.NavCloseButton
import app.zentalin.common.ui.components.NumberPicker
import app.zentalin.common.ui.components.popover.Popover
import app.zentalin.common.ui.components.popover.PopoverItem
import app.zentalin.common.ui.components.popover.PopoverPosition
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.overridePendingTransitionSlideDown
import app.zentalin.common.utils.Constants
import app.zentalin.devtools.domain.AdConsentDebugGeo
import app.zentalin.devtools.domain.FakeAppConfig
import app.zentalin.user.data.rest.AuthenticationFailedException

import kotlinx.coroutines.launch

/**
 * Each id must be the exact name of a FakeAppConfig constant, because AppConfigSection turns the
 * picked id back into the enum with valueOf. The first entry, "Disabled", is the fallback when the
 * current config matches no id.
 */
private val AppConfigOptions = listOf<DropdownOption>(
    DropdownOption(
        "Disabled",
        "Override Disabled",
        "Uses real config from api",
        R.drawable.icon_material_close
    ),
    DropdownOption(
        "NoAds",
        "No Ads",
        "No ads enabled",
        R.drawable.icon_material_ad_off
    ),
    DropdownOption(
        "HouseAds",
        "House Ads Only",
        "Always show house ads",
        R.drawable.icon_material_ad
    ),
    DropdownOption(
        "ExternalAds",
        "External Ads",
        "Always show external ads",
        R.drawable.icon_material_image
    )
)

/**
 * Builds one option per AdConsentDebugGeo entry, in enum order, with the entry name as id. The
 * icon argument is left out, so DropdownOption's default for it applies.
 */
private val AdConsentDebugGeoOptions = AdConsentDebugGeo.entries.map { geo ->
    DropdownOption(geo.name, geo.label, geo.description)
}

/**
 * Shows the signed-in user's name, Pro flag and token expiry, plus a button that asks for the
 * access token to be invalidated.
 */
@Composable
fun UserSection(
    state: DevSettingsUiState,
    onEvent: (DevSettingsUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returns before any card is drawn, so there is no User section at all when no user is
    // present. The null check also lets the rows below read state.user directly.
    if (state.user == null) return
    Section("User", R.drawable.icon_material_person, modifier) {
        val scope = rememberCoroutineScope()
        Column {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text("Logged in as ")
                Text(state.user.username, fontStyle = FontStyle.Italic, fontWeight = FontWeight.Bold)
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Text("User Pro: ")
                Text(
                    text = if (state.user.hasPro) "Yes" else "No",
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.Bold
                )
            }
            // The expiry row is drawn only when a date string is present; a null value leaves the
            // row out.
            state.accessTokenExpiresDate?.let {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text("Access token expires at: ")
                    Text(it, fontStyle = FontStyle.Italic, fontWeight = FontWeight.Bold)
                }
            }
        }
        // The flag is remembered without a key, so once set it keeps the button disabled and
        // labelled "Invalidated" while this content stays composed. The flag is not tied to any
        // state field.
        var invalidated by remember { mutableStateOf(false) }
        TextButton(
            onClick = {
                if (!invalidated) {
                    onEvent(DevSettingsUiEvent.InvalidateAccessToken)
                    // The event is sent first. The flag flip runs in a coroutine on the section's
                    // scope, so the label change happens after the click handler returns.
                    scope.launch { invalidated = true }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !invalidated,
            colors = ButtonDefaults.textButtonColors(contentColor = Theme.colors.buttonDestructive)
        ) {
            // Animates between the two labels when the flag flips from false to true.
            AnimatedContent(invalidated) {
                val text = when (it) {
                    true -> "Invalidated"
                    false -> "Invalidate Access Token"
                }
                Text(text)
            }
        }
    }
}

/**
 * Hosts all sections in a Scaffold. It shows state.snackbarMessage as an indefinite snackbar and
 * closes the hosting activity from the close button.
 */
@Composable
fun DevSettingsScreen(
    state: DevSettingsUiState,
    onEvent: (DevSettingsUiEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val activity = LocalActivity.current
    val snackbarState = remember { SnackbarHostState() }
    // Keyed on the message, so each new message restarts the effect and cancels the still-pending
    // showSnackbar call of the previous one. A null message shows nothing.
    LaunchedEffect(state.snackbarMessage) {
        if (state.snackbarMessage != null) {
            // With Indefinite duration, the snackbar stays until it is dismissed or the effect
            // restarts with another message.
            snackbarState.showSnackbar(
                message = state.snackbarMessage,
                duration = SnackbarDuration.Indefinite
            )
        }
    }
    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(snackbarState) },
        containerColor = Theme.colors.backgroundSecondary
    ) {
        // The Box lets the close button sit over the scrolling column, so it stays fixed while the
        // content scrolls.
        Box {
            CenteredColumn(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                vertical = Arrangement.spacedBy(16.dp)
            ) {
                // The Scaffold insets are added as spacers inside the scroll content rather than
                // as padding on the column. The content therefore starts below the top bar area
                // yet can scroll under it.
                Spacer(Modifier.height(it.calculateTopPadding()))
                Header(Modifier.align(Alignment.CenterHorizontally))
                // The server dropdown reports a raw URL string, which is wrapped here into a
                // SetCustomBackendUrl event.
                ServerSection(state, onSelected = {
                    onEvent(DevSettingsUiEvent.SetCustomBackendUrl(it))
                })
                UserSection(state, onEvent = onEvent)
                TogglesSection(state, onEvent = onEvent)
                ActionsSection(onEvent)
                AppConfigSection(state, onEvent)
                AdsSection(state, onEvent)
                // The same composable renders two different preference maps. Each one is skipped
                // entirely when its map is empty.
                SharedPreferencesSection("Shared Preferences", state.allPrefValues, onEvent)
                SharedPreferencesSection("Dev Preferences", state.allDevPrefValues, onEvent)
                Button(
                    onClick = { onEvent(DevSettingsUiEvent.ResetAll) },
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    colors = ButtonDefaults.buttonColors(containerColor = Theme.colors.buttonDestructive)
                ) {
                    Text("Reset All")
                }
                // Adds fixed extra room below Reset All, before the bottom inset spacer.
                Spacer(Modifier.height(56.dp))
                Spacer(Modifier.height(it.calculateBottomPadding()))
            }
            // Padded by the top inset so the button lines up with the start of the content, not
            // under the status area.
            NavCloseButton(
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = it.calculateTopPadding())
            ) {
                // When no activity is available, the tap does nothing. Otherwise the slide-down
                // transition is applied before finish is called.
                activity?.let {
                    it.overridePendingTransitionSlideDown()
                    it.finish()
                }
            }
        }
    }
}

/**
 * Builds the static title block: an elevated code icon card, the tinted logo and fixed caption
 * text.
 */
@Composable
private fun Header(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(top = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Card(
            shape = RoundedCornerShape(24.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Icon(
                painterResource(R.drawable.icon_material_code),
                contentDescription = null,
                modifier = Modifier
                    .padding(16.dp)
                    .size(48.dp)
            )
        }
        Spacer(Modifier.height(18.dp))
        // The tint uses the theme's primary text color, so the logo follows the light or dark
        // theme.
        Image(
            painter = painterResource(id = R.drawable.zentalin_logo),
            contentDescription = null,
            colorFilter = ColorFilter.tint(Theme.colors.textPrimary)
        )
        Spacer(Modifier.height(8.dp))
        Text("Developer Tools", color = Theme.colors.textGray)
        // These labels are string literals in this composable; nothing here reads them from state.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("2026.24", color = Theme.colors.textGray, fontSize = 12.sp)
            Text("\u2022", color = Theme.colors.textGray, fontSize = 12.sp)
            Text("release", color = Theme.colors.textGray, fontSize = 12.sp)
            Text("\u2022", color = Theme.colors.textGray, fontSize = 12.sp)
            Text("prod", color = Theme.colors.textGray, fontSize = 12.sp)
        }
    }
}

/**
 * Lets the developer pick one of three backend URLs. Choosing the emulator host may first request
 * the local network permission.
 */
@Composable
private fun ServerSection(
    state: DevSettingsUiState,
    onSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each option's value is the URL sent upward, and its id drives the permission branch below.
    // The list is rebuilt on every composition.
    val serverOptions = listOf(
        DropdownOption("stage", "Stage", Constants.STAGE_URL, R.drawable.icon_material_test),
        DropdownOption("prod", "Production", Constants.PROD_URL, R.drawable.icon_material_server),
        DropdownOption("emulator", "Emulator Host", "http://10.0.2.2:8080", R.drawable.icon_material_laptop)
    )

    val context = LocalContext.current
    // The result callback is empty, so the grant or denial is ignored, and the URL is reported
    // whether or not permission is given.
    val localNetworkPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = {}
    )

    Section("Server", R.drawable.icon_material_server, modifier) {
        // Keyed on state.backendUrl, so the local pick is reset whenever the stored URL changes.
        // Between a tap and that update, the tapped option is shown at once.
        var selected by remember(state.backendUrl) {
            // first throws when no option's value equals state.backendUrl, so the stored URL must
            // be one of the three option values.
            mutableStateOf(serverOptions.first { it.value == state.backendUrl })
        }
        DropdownMenuTextField(
            selected = selected,
            onSelected = {
                selected = it
                when (it.id) {
                    "emulator" -> {
                        // Only the emulator choice triggers the permission check. The launcher
                        // runs only when the helper decides permission is still missing.
                        requestLocalNetworkPermission(context) {
                            localNetworkPermissionLauncher.launch("android.permission.ACCESS_LOCAL_NETWORK")
                        }
                    }
                }
                onSelected(selected.value)
            },
            options = serverOptions,
        )
        Text(
            "Select a backend environment.",
            modifier = Modifier.padding(end = 24.dp),
            color = Theme.colors.textSecondary,
            style = Theme.types.detail
        )
    }
}

/**
 * Groups the three debug switches and a button that sends ResetToggles.
 */
@Composable
private fun TogglesSection(
    state: DevSettingsUiState,
    onEvent: (DevSettingsUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Uses tighter spacing than the default, because each Toggle row already carries its own
    // padding.
    Section("Toggles", R.drawable.icon_material_toggle_on, modifier, spacing = 4.dp) {
        Toggle(
            "Force PRO features",
            "Enables all pro features. Ignores purchases and user state",
            state.forceProFeatures,
            onCheckedChange = { onEvent(DevSettingsUiEvent.SetForcePro(it)) })
        Toggle(
            "Show Toast for Deeplinks",
            "Shows a toast when a deeplink is triggered",
            state.showToastForDeeplinks,
            onCheckedChange = { onEvent(DevSettingsUiEvent.ShowToastForDeeplinks(it)) })
        Toggle(
            "Log SQL",
            "Logs all SQL queries",
            state.logSql,
            onCheckedChange = { onEvent(DevSettingsUiEvent.SetLogSql(it)) })
        // Sends a single ResetToggles event; the switches change only when the new state arrives.
        TextButton(
            onClick = { onEvent(DevSettingsUiEvent.ResetToggles) },
            colors = ButtonDefaults.textButtonColors(contentColor = Theme.colors.buttonDestructive)
        ) {
            Text("Reset Toggles")
        }
    }
}

/**
 * Offers manual triggers: showing chosen popups, forcing a timeout and opening the reauthenticate
 * flow.
 */
@Composable
fun ActionsSection(
    onEvent: (DevSettingsUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val activity = LocalActivity.current
    val view = LocalView.current
    // Held outside the Section content, so the popover's open flag is not reset when this part
    // recomposes.
    var showPopovers by remember { mutableStateOf(false) }
    Section("Actions", R.drawable.icon_material_bolt, modifier) {
        Box {
            // The Action and the inline Popover share one Box, so the popover opens at that row.
            // Its top-left transform origin makes it grow from there.
            Action("Show Popups", "Choose a popup to show", { showPopovers = true }, true)
            Popover(
                isExpanded = showPopovers,
                onDismissRequest = { showPopovers = false },
                transformOrigin = TransformOrigin(0f, 0f),
                horizontalAlignment = Alignment.Start,
                position = PopoverPosition.Inline
            ) {
                // Each item sends ShowPopup with its popup kind and the current activity. When the
                // activity is null, no event is sent.
                PopoverItem("Onboarding", icon = R.drawable.icon_material_tour, onClick = {
                    it.dismissAndCall {
                        activity?.let { onEvent(DevSettingsUiEvent.ShowPopup(PopupResult.Onboarding, activity)) }
                    }
                })
                PopoverItem("App Rating Dialog", icon = R.drawable.icon_material_star, onClick = {
                    it.dismissAndCall {
                        activity?.let { onEvent(DevSettingsUiEvent.ShowPopup(PopupResult.AppRating, activity)) }
                    }
                })
                PopoverItem("Sharing Tooltip", icon = R.drawable.icon_share, onClick = {
                    it.dismissAndCall {
                        activity?.let { onEvent(DevSettingsUiEvent.ShowPopup(PopupResult.SharingTooltip, activity)) }
                    }
                })
            }
        }
        // Passes the current View along with the event.
        Action("Timeout", "Cause a ConnectionTimeoutException", { onEvent(DevSettingsUiEvent.Timeout(view)) }, true)
        Action("Reauthenticate", "Show reauthenticate screen. Used for refresh token expired.", {
            // Calls handleNetworkError directly on the activity with a new
            // AuthenticationFailedException, bypassing onEvent. With no activity, nothing happens.
            activity?.let { it.handleNetworkError(AuthenticationFailedException()) }
        }, true)
    }
}

/**
 * Picks an app config override and sets the usage day count, either with a number picker or with a
 * reset-to-1 button.
 */
@Composable
private fun AppConfigSection(
    state: DevSettingsUiState,
    onEvent: (DevSettingsUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    Section("App Config", R.drawable.icon_material_settings, modifier, spacing = 0.dp) {
        Spacer(Modifier.height(16.dp))
        // Keyed on state.fakeAppConfig. If the config's name matches no option id, the first
        // option ("Disabled") is shown instead.
        var selected by remember(state.fakeAppConfig) {
            mutableStateOf(AppConfigOptions.firstOrNull { it.id == state.fakeAppConfig.name } ?: AppConfigOptions.first())
        }
        DropdownMenuTextField(
            selected = selected,
            onSelected = { option ->
                selected = option
                onEvent(DevSettingsUiEvent.SetFakeAppConfig(FakeAppConfig.valueOf(option.id)))
            },
            options = AppConfigOptions
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "Override the provided app config. Use this to test ads.",
            modifier = Modifier.padding(end = 24.dp),
            color = Theme.colors.textSecondary,
            style = Theme.types.detail
        )
        HorizontalDivider(Modifier.padding(vertical = 10.dp))
        val inspectionMode = LocalInspectionMode.current
        // Starts true in inspection mode, so previews show the number picker already open. In the
        // running app it starts closed.
        var popupShown by remember { mutableStateOf(inspectionMode) }
        Action("Usage days", "Change usage days. Useful to test popups and rating.", { popupShown = !popupShown }, true) {
            // The reset button fades to alpha 0 when usageDays is already 1, the value it would
            // reset to. For example, at 5 it is fully shown, and after a reset it fades out. Alpha
            // only hides it, so it keeps its place in the row.
            val showReset by animateFloatAsState(if (state.usageDays != 1) 1f else 0f)
            IconButton(onClick = {
                onEvent(DevSettingsUiEvent.SetUsageDays(1))
            }, modifier = Modifier.alpha(showReset)) {
                Icon(painter = painterResource(R.drawable.icon_material_close), contentDescription = null)
            }
        }
        AnimatedVisibility(popupShown) {
            // Offers every whole number from 1 through 1780 inclusive, starting at the same value
            // the reset button uses.
            val items = (1..1780).toList()
            NumberPicker(list = items, value = state.usageDays, onValueChanged = {
                onEvent(DevSettingsUiEvent.SetUsageDays(it))
            }, textColor = Theme.colors.textPrimary, backgroundColor = Theme.colors.backgroundCard)
        }
    }
}

/**
 * Controls real external ads and the consent debug options. It shows the current consent status
 * and can reset consent once.
 */
@Composable
fun AdsSection(
    state: DevSettingsUiState,
    onEvent: (DevSettingsUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    Section("Ads & Consent", R.drawable.icon_material_ad, modifier) {
        Toggle(
            "Show real external ads",
            "Show real ads for this device. Don't leave this on for a long time.",
            state.showRealExternalAds,
            onCheckedChange = { onEvent(DevSettingsUiEvent.SetShowRealExternalAds(it)) }
        )
        Text("Consent")
        HorizontalDivider()

        // Shows the status through string interpolation, so a null status appears as the text
        // "null".
        Text("Consent Status: ${state.adConsentStatus}")
        // Same keyed pattern as the app config picker. An unknown geo name falls back to the first
        // enum entry.
        var selected by remember(state.adConsentDebugGeo) {
            mutableStateOf(
                AdConsentDebugGeoOptions.firstOrNull { it.id == state.adConsentDebugGeo.name }
                    ?: AdConsentDebugGeoOptions.first()
            )
        }
        // The picked id is matched back to an enum entry. If nothing matches, no event is sent and
        // the shown selection stays as it was.
        DropdownMenuTextField(
            selected = selected,
            onSelected = {
                AdConsentDebugGeo.entries.firstOrNull { geo -> geo.name == it.id }
                    ?.let { geo ->
                        onEvent(DevSettingsUiEvent.SetAdConsentDebugGeography(geo))
                        // The local selection changes only after the event has been sent for a
                        // matching entry.
                        selected = it
                    }
            },
            options = AdConsentDebugGeoOptions
        )
        Text(
            "Configure a debug region to test ad consent display.",
            modifier = Modifier.padding(end = 24.dp),
            color = Theme.colors.textSecondary,
            style = Theme.types.detail
        )
        // A one-shot flag like the token button's. After a single reset, the button stays disabled
        // and reads "Requested" while this content stays composed.
        var consentRequested by remember { mutableStateOf(false) }
        TextButton(
            onClick = {
                if (!consentRequested) {
                    onEvent(DevSettingsUiEvent.ResetAdConsentState)
                    scope.launch { consentRequested = true }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !consentRequested,
            colors = ButtonDefaults.textButtonColors(contentColor = Theme.colors.buttonDestructive)
        ) {
            AnimatedContent(consentRequested) {
                val text = when (it) {
                    true -> "Requested"
                    false -> "Reset Consent"
                }
                Text(text)
            }
        }
    }
}

/**
 * Lists every entry of a preference map as key/value rows, sorted by key. Keys and values can be
 * copied; boolean values can be flipped and keys deleted.
 */
@Composable
fun SharedPreferencesSection(
    title: String,
    map: Map<String, Any?>,
    onEvent: (DevSettingsUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty map draws no card at all.
    if (map.isNotEmpty()) {
        // Collapsed by default in the app. In previews, where inspection mode is true, it starts
        // expanded.
        Section(title, R.drawable.icon_material_code, modifier, initiallyExpanded = LocalInspectionMode.current) {
            val scope = rememberCoroutineScope()
            val clipboard = LocalClipboard.current
            // toSortedMap orders keys by natural String order, so keys "b" and "a" show as "a"
            // then "b". The sort runs again on every recomposition.
            map.toSortedMap().forEach { (key, value) ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tap copies the key, long press deletes it
                    Text(
                        key, modifier = Modifier
                            .combinedClickable(
                                onLongClick = {
                                    onEvent(DevSettingsUiEvent.DeleteSharedPreferencesKey(key))
                                }
                            ) {
                                // setClipEntry is a suspend call, so it runs in the remembered
                                // scope instead of directly in the click handler.
                                scope.launch {
                                    clipboard.setClipEntry(ClipData.newPlainText(null, key).toClipEntry())
                                }
                            }
                            .horizontalScroll(rememberScrollState())
                            .weight(0.7f),
                        maxLines = 1
                    )
                    // The key takes 0.7 and the value 0.3 of the row width left over after this
                    // divider.
                    VerticalLineView()
                    Box(Modifier.weight(0.3f), contentAlignment = Alignment.TopStart) {
                        // Kotlin smart-casts value through this local, which is why it can be
                        // passed as the Switch's checked argument.
                        val isBoolean = value is Boolean
                        if (isBoolean) {
                            // Flipping the switch sends the key and new value. The switch shows
                            // the new position only after the map is recomposed with it.
                            Switch(checked = value, onCheckedChange = {
                                onEvent(DevSettingsUiEvent.ToggleSharedPreferencesBool(key, it))
                            })
                        } else {
                            // Any non-boolean value is shown through toString, so a null value
                            // appears as "null", and tapping it copies that same text.
                            Text(
                                value.toString(),
                                modifier = Modifier
                                    .clickable {
                                        scope.launch {
                                            clipboard.setClipEntry(
                                                ClipData.newPlainText(null, value.toString()).toClipEntry()
                                            )
                                        }
                                    }
                                    .horizontalScroll(rememberScrollState())
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a tappable title and subtitle block, with optional trailing content to its right.
 */
@Composable
private fun Action(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable (() -> Unit)? = null
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // weight(1f) lets the text block take all width left after the trailing content. The clip
        // comes before clickable so the ripple stays inside the rounded corners.
        Column(
            Modifier
                .clip(RoundedCornerShape(12.dp))
                .clickable(enabled) { onClick() }
                .fillMaxWidth()
                .padding(8.dp)
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, )
            Text(subtitle, color = Theme.colors.textGray, style = Theme.types.small)
        }
        // Trailing content sits outside the clickable column, so taps on it do not trigger
        // onClick.
        content?.invoke()
    }
}

/**
 * Wraps content in a card whose header row toggles its visibility, with an icon, a title and an
 * expand arrow.
 */
@Composable
private fun Section(
    title: String,
    @DrawableRes icon: Int,
    modifier: Modifier = Modifier,
    initiallyExpanded: Boolean = true,
    spacing: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Remembered without a key, so initiallyExpanded is read only on first composition; later
    // changes to the argument are ignored.
    var expanded by remember { mutableStateOf(initiallyExpanded) }
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = Theme.colors.backgroundCard)
    ) {
        Column(
            Modifier
                .fillMaxWidth()
        ) {
            Row(
                Modifier
                    .clickable(role = Role.DropdownList) {
                        expanded = !expanded
                    }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(painterResource(icon), contentDescription = null, Modifier.size(24.dp))
                Text(title, Modifier.weight(1f), fontSize = 22.sp, fontWeight = FontWeight.Normal)
                ArrowForExpandable(expanded)
            }
            // When collapsed, AnimatedVisibility removes the content after its exit animation.
            // State remembered inside the content, such as dropdown picks and one-shot button
            // flags, starts fresh when the section is reopened.
            AnimatedVisibility(expanded) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(spacing)
                ) {
                    content()
                }
            }
        }
    }
}

/**
 * Draws a row with a title, a subtitle and a Switch, where tapping anywhere on the row toggles it.
 */
@Composable
private fun Toggle(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(role = Role.Switch) {
                // Sends the inverse of the caller's checked value. The row and the Switch both
                // report through the same callback, and the displayed state changes only when the
                // caller passes a new checked value.
                onCheckedChange(!checked)
            }
            .fillMaxWidth()
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(title)
            Text(subtitle, color = Theme.colors.textGray, style = Theme.types.small)
        }
        Switch(checked, onCheckedChange)
    }
}

/**
 * Decides whether the local network permission request should launch, and calls launch only when
 * it should.
 */
private fun requestLocalNetworkPermission(context: Context, launch: () -> Unit) {
    // Below SDK level 37 it returns without launching anything.
    if (Build.VERSION.SDK_INT < 37) {
        return
    }
    val permissionGranted =
        ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_LOCAL_NETWORK") == PackageManager.PERMISSION_GRANTED
    // Returns without launching when the permission is already granted, so the request starts only
    // when it is both applicable and missing.
    if (permissionGranted) {
        return
    }
    launch()
}
