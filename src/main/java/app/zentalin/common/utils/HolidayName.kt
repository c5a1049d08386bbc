/*
 * Pairs a holiday key with its title.
 */
package app.zentalin.common.utils

class HolidayName(
    val key: String,
    val title: String
){}
