package app.zentalin.common.data.room

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Returns the same builder, so it can be chained with further builder calls.
 */
fun <T : RoomDatabase> RoomDatabase.Builder<T>.applyPerformanceConfig(): RoomDatabase.Builder<T> =
    this
        // Enable Write-Ahead Logging for faster writes, better concurrency
        .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
        // Apply PRAGMA settings on database create and open
        .addCallback(object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Set auto vacuum to reclaim space automatically
                db.execSQL("PRAGMA auto_vacuum = FULL;")
            }

            // The synchronous setting is not stored in the file, so it is reapplied on every open.
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                // Optimize synchronous mode for WAL (NORMAL is safe with WAL)
                db.execSQL("PRAGMA synchronous = NORMAL;")
            }
        })
