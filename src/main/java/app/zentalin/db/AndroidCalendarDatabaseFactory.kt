/*
 * Builds an AndroidCalendarDatabase from a Context through a singleton that can be passed as a
 * plain function value.
 */
package app.zentalin.db

import android.content.Context

internal object AndroidCalendarDatabaseFactory : (Context) -> AndroidCalendarDatabase {
    override operator fun invoke(context: Context): AndroidCalendarDatabase {
        return AndroidCalendarDatabase(
            context,
        )
    }
}
