/*
 * Deletes the event row whose id equals the entity's id; every other field of the entity is
 * ignored, and an unknown id removes nothing.
 */
package app.zentalin.event.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class EventDeleteAdapter : EntityDeleteOrUpdateAdapter<EventTable>() {
  protected override fun createQuery(): String = "DELETE FROM `event` WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: EventTable) {
    statement.bindLong(1, entity.id)
  }
}
