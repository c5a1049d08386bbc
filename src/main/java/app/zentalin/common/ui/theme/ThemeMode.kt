/*
 * Two-value theme choice; each object carries a display title, kept private.
 */
package app.zentalin.common.ui.theme

sealed class ThemeMode(private val title: String) {
    object Light : ThemeMode("Light")
    object Dark : ThemeMode("Dark")
}
