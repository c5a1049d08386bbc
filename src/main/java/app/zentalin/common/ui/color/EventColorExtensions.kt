package app.zentalin.common.ui.color

import android.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.zentalin.common.extensions.overlayTextWithColor
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.ShiftColorPalette
import app.zentalin.event.domain.models.isSharedCalendarEvent
import app.zentalin.event.domain.models.isShift

// ============================================================================
// EVENT COLOR EXTENSIONS
// ============================================================================

/**
 * Get the text color for an event based on the color palette system.
 *
 * - Shifts with a palette: white text, or the pastel text color with pastel colors
 * - Otherwise: contrast calculation against the event color
 *
 * @param darkMode Whether the app is in dark mode
 * @param pastelColors Whether pastel colors are used
 * @return The calculated text color as an Int (ARGB format)
 */
fun Event.textColor(darkMode: Boolean, pastelColors: Boolean): Int {

    val colors = Theme.getColors(darkMode)


    val color = colorFromHex(this.color)
    var textColor = color.textColorForBackground()

    // Palette shifts use white text. With pastel colors they use the pastel text instead, blended
    // 50% into the card background in dark mode.
    if (isShift()) {
        // A null palette leaves the contrast result computed above.
        val palette = ShiftColorPalette.from(this.color)
        if(palette != null) {
            if(pastelColors) {
                textColor = if(darkMode) {
                    colors.backgroundCard.toArgb().overlayWith(colorFromHex(palette.pastelText), 0.5f)
                } else {
                    colorFromHex(palette.pastelText)
                }
            } else {
                textColor = Color.WHITE
            }
        }

        // Shared calendar shifts override the palette choice. A fully transparent color gives the
        // primary text color.
        if (isSharedCalendarEvent()) {
            if (Color.alpha(color) != 0x00) {
                // for shared calendar events, overlay the background color
                if(darkMode) {
                    return colors.textPrimary.toArgb().overlayTextWithColor(color)
                } else {
                    // In light mode the text is derived from the tinted card background, not from
                    // the raw event color.
                    return this.backgroundColor(darkMode, pastelColors).textColorForLightBackground()
                }
            } else {
                return colors.textPrimary.toArgb()
            }
        }
    }


    return textColor
}


fun Event.backgroundColor(darkMode: Boolean, pastelColors: Boolean): Int {
    val baseColor = colorFromHex(this.color)

    return when (this.eventType) {
        EventType.Shift -> {
            // For shifts, use the color palette if available
            val palette = ShiftColorPalette.from(this.color)
            val backgroundColor = if (palette != null) {
                // Determine the appropriate variant based on dark mode and pastel colors setting
                if (pastelColors) {
                    colorFromHex(palette.pastelBackground)
                } else if (darkMode) {
                    colorFromHex(palette.vibrantBackgroundDark)
                } else {
                    // Vibrant light mode uses the event's own color.
                    baseColor
                }
            } else {
                baseColor
            }

            // Tint the card background with the shift color for shared calendar shifts
            if (isSharedCalendarEvent()) {
                // The card background is pulled toward the raw event color, 10% with pastel colors
                // and 20% otherwise. The palette is ignored.
                val sharedTint = if (pastelColors) 0.1f else 0.2f // Light tint for pastel colors

                val colors = Theme.getColors(darkMode)


                colors.backgroundCard.toArgb().overlayWith(
                    baseColor,
                    sharedTint,
                )
            } else {
                backgroundColor
            }
        }
        EventType.Event -> {
            // For regular events, use the calendar color if not an external event
            if (isExternalEvent) {
                colorFromHex(this.color)
            } else {
                colorFromHex(this.calendar.color)
            }
        }
    }
}


fun Event.textColorSecondary(darkMode: Boolean, pastelColors: Boolean) : Int {
    val backgroundColor = this.backgroundColor(darkMode, pastelColors)
    val colors = Theme.getColors(darkMode)

    // The default is primary text moved 40% toward the event background.
    var textColor = colors.textPrimary.toArgb().overlayWith(backgroundColor, 0.4f)
    if (isShift()) {
        val palette = ShiftColorPalette.from(this.color)
        if (palette != null && pastelColors) {
            // with pastel colors and a color palette, take the pastel color
            textColor = if(darkMode) {
                // In dark mode the secondary text uses the palette's pastel background color.
                colorFromHex(palette.pastelBackground)
            } else {
                colorFromHex(palette.pastelText)
            }
        }
            
            // For shared calendar events, use the main textColor method for contrast
            if (isSharedCalendarEvent()) {
                return this.textColor(darkMode, pastelColors)
            }

    }


    return textColor
}

fun Event.backgroundColorSecondary(darkMode: Boolean, pastelColors: Boolean) : Int {

    // The tint is 0.2 by default. With pastel colors it is 0.15 in dark mode and 0.3 in light
    // mode.
    var tint = .2f
    if (pastelColors) {
        if (darkMode) {
            tint = .15f
        } else {
            tint = .3f
        }
    }

    val colors = Theme.getColors(darkMode)
    val backgroundCard = colors.backgroundCard


    return backgroundCard.toArgb().overlayWith(
        backgroundColor(darkMode, pastelColors),
        tint,
    )
}
