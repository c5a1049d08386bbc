/*
 * Deletes the template row whose id equals the entity's id. bind supplies that id as the single
 * placeholder, and all other fields are ignored.
 */
package app.zentalin.templates.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

class TemplateDeleteAdapter : EntityDeleteOrUpdateAdapter<TemplateTable>() {
    protected override fun createQuery(): String = "DELETE FROM `template` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TemplateTable) {
        statement.bindLong(1, entity.id)
    }
}
