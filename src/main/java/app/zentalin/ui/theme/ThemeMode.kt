/*
 * Declares the two theme choices, Dark and Light, each holding a private title string.
 */
package app.zentalin.ui.theme

sealed class ThemeMode(private val title: String) {
    object Dark : ThemeMode("Dark")
    object Light : ThemeMode("Light")
}
