/*
 * Defines reusable composable lambdas as object fields for buttons. Three spinner-or-spacer slots
 * each take a loading flag and draw either a small white progress indicator or an empty gap of the
 * same width. The remaining fields are galleries: each lays out one button family in a padded
 * column or row, and a matching Preview lambda wraps that gallery in a Surface. The lambdas read
 * no state of their own; every button gets fixed flags and a no-op click.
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

/**
 * The suppressions only silence naming inspections and change no behaviour.
 */
@Suppress("TestFunctionName", "FunctionName")
object ComposableSingletons_ButtonsKt {
    /**
     * Both branches take 16dp of width, so content beside the slot does not shift when loading
     * toggles. The spacer has no height, while the indicator is 16dp square. The transparent track
     * leaves only the white arc, which shows only against a non-white container.
     */
    val defaultButtonSpinnerOrSpacerDefault: @Composable (Boolean) -> Unit = { loading ->
        if (loading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(16.dp), strokeWidth = 2.dp, trackColor  = Color.Transparent)
        else Spacer(modifier = Modifier.width(16.dp))
    }

    /**
     * This uses the same 16dp slot as defaultButtonSpinnerOrSpacerDefault, so keep the sizes of the two in step.
     */
    val defaultButtonSpinnerOrSpacerSmall: @Composable (Boolean) -> Unit = { loading ->
        if (loading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(16.dp), strokeWidth = 2.dp, trackColor  = Color.Transparent)
        else Spacer(modifier = Modifier.width(16.dp))
    }

    /**
     * Draws exactly what the default and small slots draw, so a size change made here alone would
     * make the large variant differ from the others.
     */
    val defaultButtonSpinnerOrSpacerLarge: @Composable (Boolean) -> Unit = { loading ->
        if (loading) CircularProgressIndicator(color = Color.White, modifier = Modifier.size(16.dp), strokeWidth = 2.dp, trackColor  = Color.Transparent)
        else Spacer(modifier = Modifier.width(16.dp))
    }

    /**
     * Renders one LoginButton per LoginType entry, in enum order, each with false and a no-op
     * click. A new enum constant therefore appears here with no other change. Rows sit 20dp apart
     * inside 20dp padding.
     */
    val loginButtons: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            LoginType.entries.forEach { login ->
                LoginButton(login, false, {})
            }
        }
    }

    /**
     * Surface supplies the themed background and content colour that the bare gallery column
     * lacks.
     */
    val loginButtonsPreview: @Composable () -> Unit = {
        Surface { loginButtons() }
    }
    
    /**
     * The first four rows cover all four combinations of the two Boolean arguments, and each label
     * names its case. The fifth row repeats Default with the theme's destructive container colour.
     */
    val actionButtons: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ActionButton(false, true, {}, "ActionButton - Default")
            ActionButton(true, true, {}, "ActionButton - Loading")
            ActionButton(false, false, {}, "ActionButton - Disabled")
            ActionButton(true, false, {}, "ActionButton - Loading Disabled")
            ActionButton(false, true, {}, "ActionButton - Destructive", containerColor = Theme.colors.buttonDestructive)
        }
    }
    val actionButtonsPreview: @Composable () -> Unit = { Surface { actionButtons() } }

    /**
     * Mirrors actionButtons row for row at the small size, labels and destructive case included.
     */
    val smallActionButtons: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SmallActionButton(false, true, {}, "SmallActionButton - Default")
            SmallActionButton(true, true, {}, "SmallActionButton - Loading")
            SmallActionButton(false, false, {}, "SmallActionButton - Disabled")
            SmallActionButton(true, false, {}, "SmallActionButton - Loading Disabled")
            SmallActionButton(false, true, {}, "SmallActionButton - Destructive", containerColor = Theme.colors.buttonDestructive)
        }
    }
    val smallActionButtonsPreview: @Composable () -> Unit = { Surface { smallActionButtons() } }

    /**
     * The same five-row matrix again for the extra-small size.
     */
    val extraSmallActionButtons: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            ExtraSmallActionButton(false, true, {}, "ExtraSmallActionButton - Default")
            ExtraSmallActionButton(true, true, {}, "ExtraSmallActionButton - Loading")
            ExtraSmallActionButton(false, false, {}, "ExtraSmallActionButton - Disabled")
            ExtraSmallActionButton(true, false, {}, "ExtraSmallActionButton - Loading Disabled")
            ExtraSmallActionButton(false, true, {}, "ExtraSmallActionButton - Destructive", containerColor = Theme.colors.buttonDestructive)
        }
    }
    val extraSmallActionButtonsPreview: @Composable () -> Unit = { Surface { extraSmallActionButtons() } }

    /**
     * A Row instead of a Column puts the two nav buttons side by side, top-aligned and 20dp apart.
     */
    val navButtons: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            NavCloseButton()
            NavBackButton()
        }
    }
    val navButtonsPreview: @Composable () -> Unit = { Surface { navButtons() } }
}
