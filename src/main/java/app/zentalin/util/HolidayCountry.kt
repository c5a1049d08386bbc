/*
 * Country code and title pair, settable only inside the class.
 */
package app.zentalin.util

class HolidayCountry(_countryCode: String, _title: String) {
    var countryCode: String = _countryCode
        private set
    var title: String = _title
        private set
}
