/*
 * Describes one tooltip person: string and drawable resource ids, a scale, and a color and
 * calendar image that composable factories produce.
 */
package app.zentalin.sharing.ui.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

data class SharingTooltipPerson(
    @StringRes val name: Int,
    @DrawableRes val image: Int,
    val scale: Float,
    private val calendarImageFactory: @Composable () -> Int,
    private val colorFactory: @Composable () -> Color,
) {
    /**
     * Each read calls the factory again, so the value follows the current composition.
     */
    val color: Color @Composable get() = colorFactory.invoke()
    val calendarImage: Int @Composable get() = calendarImageFactory.invoke()
}
