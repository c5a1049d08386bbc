/*
 * Draws caller-owned on/off state in three ways; none of these composables keeps its own checked
 * value. The checkbox and radio button pick one of two drawables from `checked`, cross-fade
 * between them and tint the result. Only the checkbox adds its own click handling. The switch
 * wraps the Material3 `Switch` and maps its enabled and disabled states onto theme colors.
 */
package app.zentalin.common.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

@Composable
fun ZentalinCheckbox(
    checked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Theme.colors.imageSecondary,
) {
    // Keyed on `checked`, so the resource id is recomputed only when the state flips; `Crossfade`
    // then animates from the old id to the new one.
    val drawableRes = remember(checked) {
        if (checked) R.drawable.icon_check_on else R.drawable.icon_check_off
    }

    Crossfade(drawableRes) {
        Icon(
            painter = painterResource(it),
            contentDescription = if (checked) "checked" else "unchecked",
            modifier = modifier.clickable(
                role = Role.Checkbox,
                onClick = onClick,
            ),
            tint = tint,
        )
    }
}

/**
 * Has no click parameter, so any selection handling must come from the caller's `modifier` or a
 * parent.
 */
@Composable
fun ZentalinRadioButton(
    checked: Boolean,
    modifier: Modifier = Modifier,
    tint: Color = Theme.colors.imageSecondary,
) {
    val drawableRes = remember(checked) {
        if (checked) R.drawable.icon_select_on else R.drawable.icon_select_off
    }

    Crossfade(drawableRes) {
        Icon(
            painter = painterResource(it),
            contentDescription = if (checked) "checked" else "unchecked",
            modifier = modifier,
            tint = tint,
        )
    }
}

/**
 * When `onCheckedChange` is null, the Material3 switch is not interactive and acts only as a state
 * display.
 */
@Composable
fun ZentalinSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Switch(
        modifier = modifier,
        checked = checked,
        onCheckedChange = onCheckedChange,
        thumbContent = null,
        enabled = enabled,
        colors = SwitchDefaults.colors(
// @formatter:off
        checkedBorderColor = Color.Transparent,
        checkedThumbColor = Theme.colors.textWhite,
        checkedTrackColor = Theme.colors.buttonPositive,
        uncheckedBorderColor = Color.Transparent,
        uncheckedThumbColor = Theme.colors.textWhite,
        uncheckedTrackColor = Theme.colors.textGray.copy(alpha = 0.5f),
        disabledCheckedBorderColor = Color.Transparent.copy(alpha = 0.5f),
        disabledCheckedThumbColor = Theme.colors.textWhite.copy(alpha = 0.5f),
        disabledCheckedTrackColor = Theme.colors.buttonPositive.copy(alpha = 0.5f),
        disabledUncheckedBorderColor = Color.Transparent,
        disabledUncheckedThumbColor = Theme.colors.textWhite.copy(alpha = 0.5f),
        disabledUncheckedTrackColor = Theme.colors.textGray.copy(alpha = 0.3f),
// @formatter:on
        ),
    )
}
