/*
 * Pairs each icon with the character that draws it in the icon font and with a string key. A
 * companion lookup turns that key back into the icon.
 */
package app.zentalin.common.ui.components

enum class FontIconName(val char: Char, val abbr: String) {
    Mug('a', "i_coffee"),
    Sunrise('b', "i_sunrise"),
    Sun('c', "i_sunny"),
    Moon('d', "i_moon"),

    House('e', "i_home"),
    Phone('f', "i_call"),
    Bag('g', "i_luggage"),
    Book('h', "i_book"),

    Sheet('i', "i_test"),
    Persons('j', "i_meeting"),
    Clock('k', "i_clock"),
    FirstAid('l', "i_medical"),

    Ambulance('m', "i_ambulance"),
    Dollar('n', "i_payday"),
    Palm('o', "i_palm"),
    FireExtinguisher('p', "i_extinguisher"),

    Wrench('q', "i_wrench"),
    Star('r', "i_star"),
    Ball('s', "i_ball");

    companion object {
        /**
         * Linear scan over all entries that returns the first icon whose key matches exactly, or
         * null for an unknown key.
         */
        fun fromAbbr(abbr: String): FontIconName? {
            return entries.firstOrNull { it.abbr == abbr }
        }
    }
}
