/*
 * Defines a palette of named accent colors, each defaulting to a 32-bit ARGB literal, so calling
 * the constructor with no arguments yields the whole set.
 */
package app.zentalin.common.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Because this is a data class, instances with equal colors compare equal, and copy() can replace
 * single entries.
 */
data class ShiftColors(
    val zentalinRed: Color = Color(0xFFDE494B),
    val zentalinBlue: Color = Color(0xFF1D9BF0),
    val zentalinGreen: Color = Color(0xFF5ED15A),
    val zentalinOrange: Color = Color(0xFFFCA33D),
    val zentalinSeeGreen: Color = Color(0xFF1EA0BA),
    val zentalinPink: Color = Color(0xFFFE4FC4),
    val zentalinDarkGreen: Color = Color(0xFF10A65E),
    val zentalinDarkGray: Color = Color(0xFF616161),
    val zentalinGray: Color = Color(0xFF8E8E8E),
    val zentalinRoseMagenta: Color = Color(0xFFC65199),
)
