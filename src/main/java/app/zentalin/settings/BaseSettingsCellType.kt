/*
 * Lists the settings cell kinds, each with a fixed integer id kept apart from its ordinal.
 */
package app.zentalin.settings

enum class BaseSettingsCellType(val id: Int) {
    HEADER_NO_TEXT(0),
    TEXT(1),
    
    /**
     * No constant uses id 2, so from here on ordinal and id differ: FOOTER has ordinal 2 but id 3.
     */
    FOOTER(3),
    HEADER_SMALL(4),
    HEADER_LARGE(5),
    TEXT_LARGE(6),
    FOOTER_BUTTON(7),
    SWITCH(8),

    CUSTOM_1(9),
    CUSTOM_2(10),
    CUSTOM_3(11),
    CUSTOM_4(12),
    CUSTOM_5(13),
    CUSTOM_6(14),
    IMAGE_TEXT(15),
    SHIFT_COLORS(16)
}
