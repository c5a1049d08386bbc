/*
 * Derives a short label for a template title. It first tries pattern rules loaded from a bundled
 * JSON asset. If no rule matches, it falls back to either the first two characters of the title in
 * upper case or an emoji.
 */
package app.zentalin.templates.domain

import android.content.Context
import app.zentalin.common.ui.components.firstEmoji
import app.zentalin.templates.ui.ShiftIcon
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.Locale

class TitleAbbreviationResolver(
    private val context: Context,
) {
    /**
     * The asset is read and parsed once, on the first abbreviation call with a non-empty title,
     * and the result is kept for later calls.
     */
    private val iconsData by lazy {
        context.assets.open("icons_all.json")
            .bufferedReader()
            .use { it.readText() }
            .let { json -> Json.decodeFromString(ListSerializer(ShiftIcon.serializer()), json) }
    }

    fun abbreviation(title: String): String {
        if (title.isEmpty()) {
            return ""
        }

        var icon = ""
        // The loop never breaks early, so when several entries match, the last matching entry in
        // the file wins.
        for (iconData in iconsData) {
            val iconMatched = iconData.icon
            val textMatch = iconData.text
            // Matching ignores case in the default locale; "*" means contains, "+" means starts
            // with and "=" means exact match, and any other pattern skips the entry.
            val titleMatch = when (iconData.pattern) {
                "*" -> title.lowercase(Locale.getDefault()).contains(textMatch.lowercase(Locale.getDefault()))
                "+" -> title.lowercase(Locale.getDefault()).startsWith(textMatch.lowercase(Locale.getDefault()))
                "=" -> title.lowercase(Locale.getDefault()) == textMatch.lowercase(Locale.getDefault())
                else -> continue
            }
            if (titleMatch) {
                icon = iconMatched
            }
        }
        if (icon.isEmpty()) {
            val firstEmoji = title.firstEmoji()
            // For example, "night" gives "NI", and "x" followed by an emoji gives "X" plus that
            // emoji.
            charloop@ for (i in title.indices) {
                val char = title[i].toString()
                // The emoji is appended when the title reaches it, so a title that starts with an
                // emoji yields just that emoji.
                if (firstEmoji != null && title.substring(i).startsWith(firstEmoji)) {
                    icon += firstEmoji
                    icon = icon.trim()

                    // stop at the first emoji
                    break@charloop
                }

                // stop after the second character
                val stop = icon.isNotEmpty()
                // Because stop is read before appending, a space in the second position is trimmed
                // away and ends the loop, so "a b" gives only "A".
                icon += char.uppercase(Locale.getDefault())
                icon = icon.trim()
                if (stop) {
                    break@charloop
                }
            }
        }

        // The result is an empty string when neither a rule nor the fallback produced anything.
        return icon
    }
}
