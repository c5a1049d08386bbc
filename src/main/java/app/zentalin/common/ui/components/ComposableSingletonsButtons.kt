/*
 * Holds composable lambdas as fields of one object, so each content block is built once and reused
 * wherever it is referenced. The three public lambdas draw a button's leading slot, where a
 * Boolean picks a small white spinner or an empty spacer. The private lambdas lay out this
 * package's button components in each of their states, and each matching Preview field wraps its
 * layout in a Material Surface so it is drawn on the theme's surface background.
 */
package app.zentalin.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.zentalin.cloud.domain.LoginType
import app.zentalin.common.ui.theme.Theme

internal object ComposableSingletonsButtons {
    // Spinner while the button is loading, otherwise a spacer of the same width.
    val defaultButtonSpinnerOrSpacerDefault: @Composable (Boolean) -> Unit =
        { isHighlighting ->
            if (isHighlighting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                    trackColor = Color.Transparent,
                )
            } else {
                Spacer(Modifier.width(16.dp))
            }
        }
    /**
     * Same sizes and colors as the default variant: all three variants draw a 16dp spinner or a
     * 16dp spacer, so a size change has to be made in each lambda that should change.
     */
    val defaultButtonSpinnerOrSpacerSmall: @Composable (Boolean) -> Unit =
        { isHighlighting ->
            if (isHighlighting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                    trackColor = Color.Transparent,
                )
            } else {
                Spacer(Modifier.width(16.dp))
            }
        }
    /**
     * Same 16dp spinner and spacer as the other two, so choosing this variant gives no larger
     * indicator.
     */
    val defaultButtonSpinnerOrSpacerLarge: @Composable (Boolean) -> Unit =
        { isHighlighting ->
            if (isHighlighting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                    trackColor = Color.Transparent,
                )
            } else {
                Spacer(Modifier.width(16.dp))
            }
        }
    private val loginButtons: @Composable () -> Unit =
        @Composable {
            // 20dp padding around a column with 20dp gaps and start alignment; each stacked button
            // group below repeats this layout, so the groups render with the same spacing.
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Emits one LoginButton per LoginType entry, in enum declaration order, so a new
                // entry gets a button here with no further edit; every click is a no-op.
                LoginType.entries.forEach { loginType ->
                    LoginButton(loginType, onClick = {})
                }
            }
        }
    private val loginButtonsPreview: @Composable () -> Unit =
        @Composable {
            Surface {
                loginButtons()
            }
        }
    private val actionButtons: @Composable () -> Unit =
        @Composable {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Covers five states: default, loading, disabled, loading together with disabled,
                // and a destructive container color; every click is a no-op.
                ActionButton(onClick = { }, text = "ActionButton - Default")
                ActionButton(isLoading = true, onClick = { }, text = "ActionButton - Loading")
                ActionButton(enabled = false, onClick = { }, text = "ActionButton - Disabled")
                ActionButton(
                    isLoading = true,
                    enabled = false,
                    onClick = { },
                    text = "ActionButton - Loading Disabled",
                )
                // Theme.colors is read during composition, so the destructive color follows
                // whichever theme is active.
                ActionButton(
                    onClick = { },
                    text = "ActionButton - Destructive",
                    containerColor = Theme.colors.buttonDestructive,
                )
            }
        }
    private val actionButtonsPreview: @Composable () -> Unit =
        @Composable {
            Surface {
                actionButtons()
            }
        }
    private val smallActionButtons: @Composable () -> Unit =
        @Composable {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Same five states as the ActionButton column at the small size; the columns share
                // no list and are kept in step by hand.
                SmallActionButton(onClick = { }, text = "SmallActionButton - Default")
                SmallActionButton(isLoading = true, onClick = { }, text = "SmallActionButton - Loading")
                SmallActionButton(enabled = false, onClick = { }, text = "SmallActionButton - Disabled")
                SmallActionButton(
                    isLoading = true,
                    enabled = false,
                    onClick = { },
                    text = "SmallActionButton - Loading Disabled",
                )
                SmallActionButton(
                    onClick = { },
                    text = "SmallActionButton - Destructive",
                    containerColor = Theme.colors.buttonDestructive,
                )
            }
        }
    private val smallActionButtonsPreview: @Composable () -> Unit =
        @Composable {
            Surface {
                smallActionButtons()
            }
        }
    private val extraSmallActionButtons: @Composable () -> Unit =
        @Composable {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                ExtraSmallActionButton(onClick = { }, text = "ExtraSmallActionButton - Default")
                ExtraSmallActionButton(
                    isLoading = true,
                    onClick = { },
                    text = "ExtraSmallActionButton - Loading",
                )
                ExtraSmallActionButton(
                    enabled = false,
                    onClick = { },
                    text = "ExtraSmallActionButton - Disabled",
                )
                ExtraSmallActionButton(
                    isLoading = true,
                    enabled = false,
                    onClick = { },
                    text = "ExtraSmallActionButton - Loading Disabled",
                )
                ExtraSmallActionButton(
                    onClick = { },
                    text = "ExtraSmallActionButton - Destructive",
                    containerColor = Theme.colors.buttonDestructive,
                )
            }
        }
    private val extraSmallActionButtonsPreview: @Composable () -> Unit =
        @Composable {
            Surface {
                extraSmallActionButtons()
            }
        }
    private val navButtons: @Composable () -> Unit =
        @Composable {
            // Places the navigation buttons side by side with 20dp gaps and top alignment, so
            // buttons of different heights line up along their top edges.
            Row(
                modifier = Modifier.padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // NavCloseButton and NavBackButton get no arguments and rely on their own
                // defaults; only DoneIconActionButton is given an explicit no-op click.
                NavCloseButton()
                NavBackButton()
                DoneIconActionButton(onClick = {})
            }
        }
    private val navButtonsPreview: @Composable () -> Unit =
        @Composable {
            Surface {
                navButtons()
            }
        }
}
