package app.zentalin.common.domain

import androidx.room.RoomDatabase

import app.zentalin.common.utils.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DataChangeDelegator(
    private val db: RoomDatabase,
    private val appScope: CoroutineScope,
) {

    /** Listeners informed of data changes. They also get whether the database is in a transaction. */
    private val listeners = mutableSetOf<(dataChange: DataChange, inTransaction: Boolean) -> Unit>()

    fun post(dataChange: DataChange) {
        Log.d("DataChange: $dataChange")
        // A transaction belongs to its thread, so this is read here on the caller's thread.
        val inTransaction = db.inTransaction()
        // Listeners run later on Dispatchers.Default, not on the caller's thread, so post returns
        // before any listener is called.
        appScope.launch(Dispatchers.Default) {
            if (!dataChange.hasData()) return@launch
            /** Inform the observers that the data has changed. */
            listeners.forEach { it.invoke(dataChange, inTransaction) }
        }
    }

    fun addListener(listener: (dataChange: DataChange, inTransaction: Boolean) -> Unit) {
        listeners.add(listener)
    }
}
