/*
 * Defines a fixed set of named shift color palettes. Each entry holds hex color strings for
 * vibrant and pastel backgrounds in light and dark themes, plus a pastel text color. The companion
 * looks up an entry by its vibrant light-theme color and lists those colors in declaration order,
 * so that string acts as the key identifying a palette.
 */
package app.zentalin.event.domain.models

/**
 * Every value is stored as six hex digits with no leading '#' and no alpha channel, so callers
 * must add any prefix they need before parsing.
 */
enum class ShiftColorPalette(
    /** Main background color */
    val vibrantBackground: String,
    /** Dark theme background color */
    val vibrantBackgroundDark: String,
    /** Soft background color */
    val pastelBackground: String,
    /** Dark theme soft background color */
    private val pastelBackgroundDark: String,
    /** Soft text color */
    val pastelText: String,
) {
    RoseMagenta(
        vibrantBackground = "c65199",
        vibrantBackgroundDark = "dd82b9",
        pastelBackground = "e6d0dc",
        pastelBackgroundDark = "c1a2b2",
        pastelText = "69334e"
    ),

    Blue(
        vibrantBackground = "1d9bf0",
        vibrantBackgroundDark = "3ab0ff",
        pastelBackground = "b9dcf3",
        pastelBackgroundDark = "7fb6d8",
        pastelText = "1d567d"
    ),

    Green(
        vibrantBackground = "5ed15a",
        vibrantBackgroundDark = "4ce471",
        pastelBackground = "d7eec3",
        pastelBackgroundDark = "a6d59a",
        pastelText = "2f5224"
    ),

    Pink(
        vibrantBackground = "ff4fc4",
        vibrantBackgroundDark = "ff70d7",
        pastelBackground = "f3c7e6",
        pastelBackgroundDark = "d79bc6",
        pastelText = "8a2f6b"
    ),

    RoyalBlue(
        vibrantBackground = "376bff",
        vibrantBackgroundDark = "709aff",
        pastelBackground = "c4d2f2",
        pastelBackgroundDark = "92a9d8",
        pastelText = "2a3f7a"
    ),

    LimeGreen(
        vibrantBackground = "91db12",
        vibrantBackgroundDark = "a3ca49",
        pastelBackground = "e6f0b6",
        pastelBackgroundDark = "c1d87a",
        pastelText = "495918"
    ),

    SeaGreen(
        vibrantBackground = "1ea0ba",
        vibrantBackgroundDark = "3bc0d5",
        pastelBackground = "bfdde3",
        pastelBackgroundDark = "89bcc6",
        pastelText = "235a63"
    ),

    Purple(
        vibrantBackground = "a455ff",
        vibrantBackgroundDark = "c48aff",
        pastelBackground = "d9c3f2",
        pastelBackgroundDark = "b69ad8",
        pastelText = "55307a"
    ),

    DarkGreen(
        vibrantBackground = "11a65e",
        vibrantBackgroundDark = "3bcb7b",
        pastelBackground = "c4ded0",
        pastelBackgroundDark = "88b7a3",
        pastelText = "1f4f3e"
    ),

    Orange(
        vibrantBackground = "fca33d",
        vibrantBackgroundDark = "ffbe4a",
        pastelBackground = "f2d1a6",
        pastelBackgroundDark = "d4b07a",
        pastelText = "734a16"
    ),

    Red(
        vibrantBackground = "de494c",
        vibrantBackgroundDark = "ff5b6a",
        pastelBackground = "f4b6b8",
        pastelBackgroundDark = "d88a8e",
        pastelText = "8e2f36"
    ),

    GoldenYellow(
        vibrantBackground = "ffd300",
        vibrantBackgroundDark = "edcf4e",
        pastelBackground = "f4e7b5",
        pastelBackgroundDark = "d8c67a",
        pastelText = "615014"
    ),

    /**
     * The vibrant light and dark backgrounds are identical here, so switching theme does not
     * change this entry's main color.
     */
    LightGray(
        vibrantBackground = "8e8e8e",
        vibrantBackgroundDark = "8e8e8e",
        pastelBackground = "ededed",
        pastelBackgroundDark = "d9d9d9",
        pastelText = "4a4a4a"
    ),

    DarkGray(
        vibrantBackground = "616161",
        vibrantBackgroundDark = "a0a0a0",
        pastelBackground = "d9d9d9",
        pastelBackgroundDark = "b3b3b3",
        pastelText = "3a3a3a"
    );

    companion object {
        /**
         * Find by hex value
         */
        fun from(hex: String): ShiftColorPalette? {
            // Matches only against vibrantBackground and ignores case. So "C65199" finds
            // RoseMagenta, while "#c65199" or a dark or pastel value matches nothing and yields
            // null.
            return ShiftColorPalette.entries.find { it.vibrantBackground.equals(hex, ignoreCase = true) }
        }

        fun allVibrantColors(): List<String> {
            // Returns the vibrant light-theme colors in enum declaration order; these are the same
            // strings from() accepts, so each item maps back to its palette.
            return ShiftColorPalette.entries.map { it.vibrantBackground }
        }
    }
}
