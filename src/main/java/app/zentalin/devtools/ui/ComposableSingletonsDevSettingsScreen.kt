/*
 * Holds reusable composable lambdas for the dev settings screen as vals in a singleton object, so
 * each one is built once and shared. Two lambdas render the full DevSettingsScreen with sample
 * state and a no-op event handler. One has a signed-in user and one has no user. Others supply
 * button labels, a reset icon, and an 82dp box that stacks the launcher artwork. The two
 * AnimatedContentScope lambdas pick their text from the Boolean target state.
 */
package app.zentalin.devtools.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.utils.Constants
import app.zentalin.devtools.domain.FakeAppConfig
import app.zentalin.user.domain.models.User

@Suppress("unused", "unused")
object ComposableSingletonsDevSettingsScreen {
    /**
     * Signed-in sample with a user, a sync time, ExternalAds and two feature flags. Because
     * onUiEvent ignores every event, tapping controls here changes nothing.
     */
    internal val lambda559229820: @Composable () -> Unit = {
        DevSettingsScreen(
            uiState = DevSettingsUiState(
                stageUrl = Constants.STAGE_URL,
                user = User(
                    uuid = "uuid",
                    email = "alex@mail.example",
                    firstname = "Alex",
                    lastname = "Sample",
                    country = "DE",
                    isEmailVerified = true
                ),
                lastSync = "2025.04.21 14:40",
                isLoading = false,
                appConfig = FakeAppConfig.ExternalAds,
                featureFlags = mapOf("key1" to "value1", "key2" to "value2")
            ),
            onUiEvent = {}
        )
    }

    @Suppress("ktlint:standard:backing-property-naming")
    internal val lambda1756888679: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reset all"
        )
    }

    /**
     * Signed-out sample: user and lastSync fall back to DevSettingsUiState defaults, while the
     * config and flags match the signed-in sample for comparison.
     */
    internal val `lambda-1678077188`: @Composable () -> Unit = {
        DevSettingsScreen(
            uiState = DevSettingsUiState(
                stageUrl = Constants.STAGE_URL,
                isLoading = false,
                appConfig = FakeAppConfig.ExternalAds,
                featureFlags = mapOf("key1" to "value1", "key2" to "value2")
            ),
            onUiEvent = {}
        )
    }

    @Suppress("ktlint:standard:backing-property-naming")
    internal val lambda1027708314: @Composable AnimatedContentScope.(Boolean) -> Unit = { done ->
        if (done) {
            Text("Done")
        } else {
            Text("Invalidate Access Token")
        }
    }

    @Suppress("ktlint:standard:backing-property-naming")
    internal val lambda1611627718: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier.size(82.dp),
            contentAlignment = Alignment.Center
        ) {
            // Drawn first so it sits underneath; Box stacks later children on top.
            Image(
                painter = painterResource(R.drawable.ic_launcher_background_svg),
                contentDescription = null
            )
            // Foreground fills the 82dp box and covers the background image beneath it.
            Image(
                painter = painterResource(R.drawable.ic_launcher_foreground_png),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        }
    }

    @Suppress("ktlint:standard:backing-property-naming")
    internal val `lambda-1417193137`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reset"
        )
    }

    @Suppress("ktlint:standard:backing-property-naming")
    internal val `lambda-284993452`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_material_reset),
            contentDescription = null
        )
    }

    @Suppress("ktlint:standard:backing-property-naming")
    internal val lambda1954950779: @Composable AnimatedContentScope.(Boolean) -> Unit = { done ->
        if (done) {
            Text("Done")
        } else {
            Text("Reset Consent")
        }
    }
}
