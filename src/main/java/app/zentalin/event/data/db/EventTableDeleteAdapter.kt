/*
 * Deletes the `event` row whose id equals the entity's id. No other field is read, and an id with
 * no matching row deletes nothing.
 */
package app.zentalin.event.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class EventTableDeleteAdapter() : EntityDeleteOrUpdateAdapter<EventTable>() {
  protected override fun createQuery(): String = "DELETE FROM `event` WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: EventTable) {
    statement.bindLong(1, entity.id)
  }
}
