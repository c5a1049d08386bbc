/*
 * Holiday key and title pair whose setters are private.
 */
package app.zentalin.util

class HolidayName(_key: String, _title: String) {
    var key: String = _key
        private set
    var title: String = _title
        private set
}
