/*
 * Picks colours and backgrounds for home-screen widgets from a dark-mode setting. The setting is
 * an Int where 1 forces dark, 0 forces light and any other value follows the system.
 * LocalWidgetDarkMode carries it through composition, so dayNightColor can read it without taking
 * it as a parameter. dayNightColor returns a fixed Glance ColorProvider for the forced modes and a
 * day/night pair otherwise, while widgetBackground and holidayColorResource map the settings to
 * drawable and colour resources.
 */
package app.zentalin.common.ui.widget

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.glance.color.ColorProvider
import androidx.glance.unit.ColorProvider
import app.zentalin.R
import app.zentalin.common.utils.Preferences

/**
 * Defaults to -1, which means follow the system, when no provider sets a value.
 */
val LocalWidgetDarkMode = staticCompositionLocalOf { -1 }

/**
 * Turns the setting into a Boolean; for values other than 0 and 1 it reads the night bits of the
 * current configuration's uiMode.
 */
fun widgetIsDark(darkMode: Int, context: Context): Boolean = when (darkMode) {
    1 -> true
    0 -> false
    else -> {
        val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        mode == Configuration.UI_MODE_NIGHT_YES
    }
}

/**
 * Reads both colour resources through the context, then applies the same mode logic as the Color
 * overload.
 */
@Composable
fun dayNightColor(
    context: Context, @ColorRes dayColor: Int, @ColorRes nightColor: Int, alpha: Float = 1f
): ColorProvider {
    return dayNightColor(
        dayColor = Color(context.getColor(dayColor)),
        nightColor = Color(context.getColor(nightColor)),
        alpha = alpha
    )
}

@Composable
fun dayNightColor(
    dayColor: Color, nightColor: Color, alpha: Float = 1f
): ColorProvider {
    // Forced modes give a single colour; otherwise Glance receives both colours and picks one by
    // the system night mode.
    return when (LocalWidgetDarkMode.current) {
        // alpha scales the colour's own alpha, so a colour with alpha 0.8 and an alpha argument of
        // 0.5 ends at 0.4.
        1 -> ColorProvider(nightColor.copy(alpha = nightColor.alpha * alpha))
        0 -> ColorProvider(dayColor.copy(alpha = dayColor.alpha * alpha))
        else -> ColorProvider(
            day = dayColor.copy(alpha = dayColor.alpha * alpha),
            night = nightColor.copy(alpha = nightColor.alpha * alpha)
        )
    }
}

/**
 * Only exact multiples of ten from 0 to 90 select a translucent variant; any other value, such as
 * 45 or 100, falls to the base drawable of that mode.
 */
@DrawableRes
fun widgetBackground(backgroundAlpha: Int, darkMode: Int): Int = when (darkMode) {
    1 -> when (backgroundAlpha) {
        // A value of 0 uses the same drawable in all three modes.
        0 -> R.drawable.app_widget_background_0
        10 -> R.drawable.app_widget_background_dark_10
        20 -> R.drawable.app_widget_background_dark_20
        30 -> R.drawable.app_widget_background_dark_30
        40 -> R.drawable.app_widget_background_dark_40
        50 -> R.drawable.app_widget_background_dark_50
        60 -> R.drawable.app_widget_background_dark_60
        70 -> R.drawable.app_widget_background_dark_70
        80 -> R.drawable.app_widget_background_dark_80
        90 -> R.drawable.app_widget_background_dark_90
        else -> R.drawable.app_widget_background_dark
    }
    0 -> when (backgroundAlpha) {
        0 -> R.drawable.app_widget_background_0
        10 -> R.drawable.app_widget_background_light_10
        20 -> R.drawable.app_widget_background_light_20
        30 -> R.drawable.app_widget_background_light_30
        40 -> R.drawable.app_widget_background_light_40
        50 -> R.drawable.app_widget_background_light_50
        60 -> R.drawable.app_widget_background_light_60
        70 -> R.drawable.app_widget_background_light_70
        80 -> R.drawable.app_widget_background_light_80
        90 -> R.drawable.app_widget_background_light_90
        else -> R.drawable.app_widget_background_light
    }
    else -> when (backgroundAlpha) {
        // Any mode other than 0 or 1 uses the drawables without a dark or light suffix.
        0 -> R.drawable.app_widget_background_0
        10 -> R.drawable.app_widget_background_10
        20 -> R.drawable.app_widget_background_20
        30 -> R.drawable.app_widget_background_30
        40 -> R.drawable.app_widget_background_40
        50 -> R.drawable.app_widget_background_50
        60 -> R.drawable.app_widget_background_60
        70 -> R.drawable.app_widget_background_70
        80 -> R.drawable.app_widget_background_80
        90 -> R.drawable.app_widget_background_90
        else -> R.drawable.app_widget_background
    }
}

/**
 * Takes darkMode as a Boolean, unlike the Int setting used by the other helpers here.
 */
@ColorRes
fun holidayColorResource(alpha: Int, darkMode: Boolean, preferences: Preferences): Int = when {
    // A zero alpha always gives the none colour, before the preference is read.
    alpha == 0 -> R.color.widget_weekend_none
    else -> {
        // Indices 0 to 3 choose a palette with a dark and a light variant; any other index gives
        // one colour whatever darkMode is.
        when (preferences.getHolidayBackgroundColorIndex()) {
            0 -> {
                if (darkMode) {
                    R.color.widgetHolidayBackgroundColorDark
                } else {
                    R.color.widgetHolidayBackgroundColorLight
                }
            }

            1 -> {
                if (darkMode) {
                    R.color.widgetHolidayBackgroundColorHardDark
                } else {
                    R.color.widgetHolidayBackgroundColorHardLight
                }
            }

            2 -> {
                if (darkMode) {
                    R.color.widgetHolidayBackgroundColorRedDark
                } else {
                    R.color.widgetHolidayBackgroundColorRedLight
                }
            }

            3 -> {
                if (darkMode) {
                    R.color.widgetHolidayBackgroundColorRedHardDark
                } else {
                    R.color.widgetHolidayBackgroundColorRedHard
                }
            }

            else -> R.color.widgetHolidayBackgroundColor
        }
    }
}
