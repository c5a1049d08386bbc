/*
 * Pairs a country code with a title.
 */
package app.zentalin.common.utils

class HolidayCountry(
    val countryCode: String,
    val title: String
){}
