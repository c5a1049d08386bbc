/*
 * Builds a scrolling guide made of a close button, a title, a subtitle and up to two cards, each
 * laid out by OptimizeNotificationsSection from texts, drawable ids and a click action. The screen
 * reads deviceRomVariant to pick the screenshots and the cards, takes every text from string
 * resources, and keeps no state of its own beyond remembered scroll positions. Each button reaches
 * the system only through the current activity.
 */
package app.zentalin.notification.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.oem.RomVariant
import app.zentalin.common.oem.deviceRomVariant
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.NavCloseButton
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.Theme

/**
 * Explains how to keep notifications on time: the battery optimization section is always shown,
 * the autostart section only on MIUI. The screenshots follow the device's ROM.
 */
@Composable
fun OptimizeNotificationsScreen() {
    // LocalActivity gives null when the composition has no activity, so every click below goes
    // through ?. and then does nothing.
    val activity = LocalActivity.current

    ZentalinScreen {
        // Modifier order matters here. The background is drawn before the inset padding, so it
        // also fills behind the status and navigation bars, while the scroll area and the side
        // padding sit inside the insets.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Theme.colors.background)
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Theme.dimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(Theme.dimens.contentPadding),
        ) {
            // A full-width Box lets CenterEnd push the close button to the trailing edge.
            Box(modifier = Modifier.fillMaxWidth()) {
                // Closing finishes the whole activity rather than popping a screen.
                NavCloseButton(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    onClick = { activity?.finish() },
                )
            }

            Text(
                text = stringResource(R.string.optimize_notifications_title),
                style = Theme.types.title,
                color = Theme.colors.textPrimary,
            )
            Text(
                text = stringResource(R.string.optimize_notifications_subtitle),
                style = Theme.types.normal,
                color = Theme.colors.textSecondary,
            )

            // Only SAMSUNG gets its own screenshots; every other variant, MIUI included, shows the
            // Google ones.
            OptimizeNotificationsSection(
                title = stringResource(R.string.battery_optimization_title),
                description = stringResource(R.string.battery_optimization_description),
                prompt = stringResource(R.string.battery_optimization_prompt),
                secondaryPrompt = stringResource(R.string.battery_optimization_secondary_prompt),
                screenshots = if (deviceRomVariant == RomVariant.SAMSUNG) {
                    SamsungBatteryScreenshots
                } else {
                    GoogleBatteryScreenshots
                },
                buttonText = stringResource(R.string.battery_optimization_button),
                onButtonClick = {
                    activity?.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                },
            )

            // Xiaomi devices also stop apps that may not start on their own.
            if (deviceRomVariant == RomVariant.MIUI) {
                // The button opens the system details page of this app, addressed by a
                // package:<packageName> URI built from the activity's own package name.
                OptimizeNotificationsSection(
                    title = stringResource(R.string.xiaomi_autostart_title),
                    description = stringResource(R.string.xiaomi_autostart_description),
                    prompt = stringResource(R.string.xiaomi_autostart_prompt),
                    secondaryPrompt = stringResource(R.string.xiaomi_autostart_secondary_prompt),
                    screenshots = XiaomiAutostartScreenshots,
                    buttonText = stringResource(R.string.xiaomi_autostart_button),
                    onButtonClick = {
                        activity?.let {
                            it.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", it.packageName, null),
                                )
                            )
                        }
                    },
                )
            }
        }
    }
}

/**
 * Card with a fixed order: title, description, screenshot strip, prompt, smaller secondary prompt
 * and a full-width button, spaced by the small content padding.
 */
@Composable
private fun OptimizeNotificationsSection(
    title: String,
    description: String,
    prompt: String,
    secondaryPrompt: String,
    screenshots: List<Int>,
    buttonText: String,
    onButtonClick: () -> Unit,
) {
    SectionCard {
        Column(
            modifier = Modifier.padding(Theme.dimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(Theme.dimens.smallContentPadding),
        ) {
            Text(text = title, style = Theme.types.title, color = Theme.colors.textPrimary)
            Text(text = description, style = Theme.types.normal, color = Theme.colors.textSecondary)
            // Scrolls sideways on its own scroll state, so a long screenshot list neither widens
            // the card nor scrolls the page.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Theme.dimens.smallContentPadding),
            ) {
                // Each entry is a drawable resource id shown at a fixed 240 dp height. An empty
                // list leaves the strip empty, and the null contentDescription keeps screen
                // readers off the pictures.
                screenshots.forEach { screenshot ->
                    Image(
                        painter = painterResource(screenshot),
                        contentDescription = null,
                        modifier = Modifier.height(240.dp),
                    )
                }
            }
            Text(text = prompt, style = Theme.types.normal, color = Theme.colors.textPrimary)
            // The secondary prompt uses the small type and the secondary colour, so it reads as
            // lighter than the main prompt.
            Text(text = secondaryPrompt, style = Theme.types.small, color = Theme.colors.textSecondary)
            // The button only forwards the caller's onButtonClick, so each caller decides what a
            // tap does.
            ActionButton(
                onClick = onButtonClick,
                text = buttonText,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
