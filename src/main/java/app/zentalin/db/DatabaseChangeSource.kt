/*
 * Tags a change's origin; invoke returns null for unmatched raw integers.
 */
package app.zentalin.db

enum class DatabaseChangeSource(val rawValue: Int) {
    user(0),
    cloud(1);

    companion object {
        operator fun invoke(rawValue: Int) =
            values().firstOrNull { it.rawValue == rawValue }
    }
}
