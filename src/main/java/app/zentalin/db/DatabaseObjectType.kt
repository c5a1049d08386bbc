/*
 * Kinds of database object; invoke looks one up by raw integer, e.g. 4 gives null.
 */
package app.zentalin.db

enum class DatabaseObjectType(val rawValue: Int) {
    event(0),
    template(1),
    rotation(2),
    report(3);

    companion object {
        operator fun invoke(rawValue: Int) =
            DatabaseObjectType.values().firstOrNull { it.rawValue == rawValue }
    }
}
