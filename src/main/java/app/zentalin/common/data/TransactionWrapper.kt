/*
 * Runs a suspend block inside a Room transaction and logs before it starts and after it returns.
 */
package app.zentalin.common.data

import androidx.room.RoomDatabase
import androidx.room.withTransaction

import app.zentalin.common.utils.Log

class TransactionWrapper(
    private val database: RoomDatabase,
) : WithTransaction {
    override suspend operator fun <R> invoke(block: suspend () -> R): R {
        Log.d("SQL: Starting transaction from wrapper")
        // If the block throws, Room rolls back and rethrows, so the commit message is not logged.
        val result = database.withTransaction(block)
        Log.d("SQL: Transaction committed")
        return result
    }
}
