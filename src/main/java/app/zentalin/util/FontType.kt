/*
 * Three font weights: regular, bold and medium.
 */
package app.zentalin.util

enum class FontType {
    REGULAR,
    BOLD,
    MEDIUM,
}
