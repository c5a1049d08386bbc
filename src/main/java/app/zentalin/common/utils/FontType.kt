/*
 * Lists three font styles: regular, bold and medium.
 */
package app.zentalin.common.utils

enum class FontType {

    REGULAR, BOLD, MEDIUM
}
