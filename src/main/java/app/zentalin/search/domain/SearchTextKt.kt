@file:JvmName("SearchTextKt")

package app.zentalin.search.domain

/** Emoji skin-tone modifiers (U+1F3FB..U+1F3FF). */
private val SKIN_TONE_MODIFIERS = 0x1F3FB..0x1F3FF

/**
 * Splits the string into words made of letters, digits, symbols, combining marks and emoji
 * sequence characters.
 */
fun String.searchWords(): List<String> {
    // Example: "Night-shift 🌙" gives ["Night", "shift", "🌙"].
    val words = mutableListOf<String>()
    val word = StringBuilder()
    var i = 0
    while (i < length) {
        val codepoint = codePointAt(i)
        // Other code points end the current word and are dropped.
        if (isSearchableCodePoint(codepoint)) {
            word.appendCodePoint(codepoint)
        } else if (word.isNotEmpty()) {
            words += word.toString()
            word.clear()
        }
        i += Character.charCount(codepoint)
    }
    // Keeps a word that runs to the end of the string.
    if (word.isNotEmpty()) words += word.toString()
    return words
}

private fun isSearchableCodePoint(codepoint: Int): Boolean {
    if (Character.isLetterOrDigit(codepoint)) return true
    // Symbols and combining marks count as part of a word.
    val type = Character.getType(codepoint)
    // Joiner, selector and skin tones keep emoji sequences such as toned or joined emoji in one
    // word.
    return type == Character.OTHER_SYMBOL.toInt() ||
        type == Character.NON_SPACING_MARK.toInt() ||
        type == Character.COMBINING_SPACING_MARK.toInt() ||
        type == Character.ENCLOSING_MARK.toInt() ||
        codepoint == 0x200D || // zero width joiner
        codepoint == 0xFE0F || // variation selector-16
        codepoint in SKIN_TONE_MODIFIERS
}

/** The diacritic-stripped lowercase form of this string. */
fun String.searchNormalized(): String = SearchText(this).normalized
