/*
 * Room data access for template rows and the break and notification rows keyed by template_id. The
 * list and count queries take nullable archived and deleted flags, where null turns that filter
 * off. Most single-template lookups match uuid, owner_user_id and is_deleted = 0; the Required
 * variants hand a miss to objectNotFoundError. The public replace and delete methods run one
 * transaction that changes the child rows, then passes the affected ids to modifiedLocally.
 */
package app.zentalin.templates.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.data.objectNotFoundError
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.SharedTableDao
import kotlinx.coroutines.flow.Flow

@Dao
abstract class TemplateDao : SharedTableDao<TemplateTable>() {
    /**
     * Same table name the queries in this class read.
     */
    override val tableName: String = "template"

    /**
     * A null argument disables its clause; archived = false with deleted = null yields every
     * non-archived row, deleted or not. The LEFT JOIN keeps templates without a matching calendar,
     * and in SQLite their null c.name sorts ahead of named calendars.
     */
    @Query(
        "SELECT t.* FROM template AS t " +
            "LEFT JOIN calendar AS c ON c.id = t.calendar_id " +
            "WHERE (:deleted IS NULL OR t.is_deleted = :deleted) AND " +
            "(:archived IS NULL OR t.is_archived = :archived) " +
            "ORDER BY c.name, t.sort, t.name",
    )
    abstract fun observeTemplates(
        archived: Boolean?,
        deleted: Boolean?,
    ): Flow<List<TemplateWithRelations>>

    /**
     * Same filters as observeTemplates, without the join, since the order does not matter for a
     * count.
     */
    @Query(
        "SELECT COUNT(*) FROM template AS t " +
            "WHERE (:deleted IS NULL OR t.is_deleted = :deleted) AND " +
            "(:archived IS NULL OR t.is_archived = :archived)",
    )
    abstract fun observeCountTemplates(
        archived: Boolean?,
        deleted: Boolean?,
    ): Flow<Int>

    /**
     * Excludes archived rows as well as deleted ones.
     */
    @Query(
        "SELECT COUNT(*) FROM template " +
            "WHERE is_deleted = 0 AND is_archived = 0",
    )
    abstract suspend fun countTemplatesNotDeleted(): Int

    /**
     * One-shot form of observeTemplates, with the same filters and order.
     */
    @Query(
        "SELECT t.* FROM template AS t " +
            "LEFT JOIN calendar AS c ON c.id = t.calendar_id " +
            "WHERE (:deleted IS NULL OR t.is_deleted = :deleted) " +
            "AND (:archived IS NULL OR t.is_archived = :archived) " +
            "ORDER BY c.name, t.sort, t.name",
    )
    abstract suspend fun findTemplates(
        archived: Boolean?,
        deleted: Boolean?,
    ): List<TemplateWithRelations>

    /**
     * Deleted rows are left out. Returns plain rows; getTemplatesByUuids below uses the same
     * filter but returns TemplateWithRelations.
     */
    @Query(
        "SELECT * FROM template " +
            "WHERE uuid IN (:uuids) " +
            "AND owner_user_id = :ownerUserId " +
            "AND is_deleted = 0",
    )
    abstract suspend fun findTemplatesByUuid(
        uuids: List<String>,
        ownerUserId: OwnerUserId?,
    ): List<TemplateTable>

    @Query(
        "SELECT * FROM template " +
            "WHERE uuid IN (:uuids) " +
            "AND owner_user_id = :ownerUserId " +
            "AND is_deleted = 0",
    )
    abstract suspend fun getTemplatesByUuids(
        uuids: List<String>,
        ownerUserId: OwnerUserId?,
    ): List<TemplateWithRelations>

    /**
     * DISTINCT removes repeats, so each color comes back once however many live templates use it.
     */
    @Query(
        "SELECT DISTINCT color FROM template WHERE is_deleted = 0",
    )
    abstract suspend fun findTemplateColors(): List<String>

    /**
     * MAX over no rows gives NULL, so a calendar with no live templates yields null rather than 0.
     */
    @Query(
        "SELECT MAX(sort) FROM template " +
            "WHERE calendar_id = :calendarId AND is_deleted = 0",
    )
    abstract suspend fun findMaxSort(calendarId: Long): Int?

    @Query(
        "SELECT * FROM template WHERE calendar_id = :calendarId AND is_deleted = 0",
    )
    abstract suspend fun findTemplatesForCalendar(calendarId: Long): List<TemplateTable>

    /**
     * Emits null while no template with this uuid is both live and unarchived, and emits again as
     * matching rows change.
     */
    @Transaction
    @Query(
        "SELECT * FROM template " +
            "WHERE uuid = :uuid AND is_deleted = 0 AND is_archived = 0 " +
            "ORDER BY sort, name",
    )
    abstract fun observeTemplateByUuidNotDeleted(uuid: String): Flow<TemplateWithRelations?>

    @Query(
        "SELECT * FROM template AS t " +
            "WHERE uuid = :uuid " +
            "AND owner_user_id = :ownerUserId " +
            "AND is_deleted = 0 " +
            "LIMIT 1",
    )
    abstract suspend fun findTemplateByUuid(
        uuid: String,
        ownerUserId: OwnerUserId?,
    ): TemplateTable?

    @Transaction
    @Query(
        "SELECT * FROM template AS t " +
            "WHERE uuid = :uuid " +
            "AND owner_user_id = :ownerUserId " +
            "AND is_deleted = 0 " +
            "LIMIT 1",
    )
    abstract suspend fun findTemplateWithBreaksByUuid(
        uuid: String,
        ownerUserId: OwnerUserId?,
    ): TemplateWithRelations?

    @Transaction
    @Query(
        "SELECT * FROM template AS t " +
            "WHERE uuid = :uuid " +
            "AND owner_user_id = :ownerUserId " +
            "LIMIT 1",
    )
    /**
     * Unlike the other uuid lookups this one has no is_deleted filter, so it also finds deleted
     * templates.
     */
    abstract suspend fun findFullTemplateByUuid(
        uuid: String,
        ownerUserId: OwnerUserId?,
    ): TemplateWithRelations?

    @Query(
        "SELECT id FROM template AS t " +
            "WHERE uuid = :uuid " +
            "AND owner_user_id = :ownerUserId " +
            "AND is_deleted = 0 " +
            "LIMIT 1",
    )
    /**
     * Returns only the row id, the key that the break and notification methods below take.
     */
    abstract suspend fun findIdByUuid(
        uuid: String,
        ownerUserId: OwnerUserId?,
    ): Long?

    @Query("DELETE FROM break WHERE template_id IN (:templateIds)")
    abstract suspend fun internalDeleteBreaksForTemplate(templateIds: List<Long>)

    @Insert
    abstract suspend fun internalInsertBreaks(breaks: List<BreakTable>)

    @Query("DELETE FROM notification WHERE template_id IN (:templateIds)")
    abstract suspend fun internalDeleteNotificationsForTemplate(templateIds: List<Long>)

    @Insert
    abstract suspend fun internalInsertNotifications(notifications: List<NotificationTable>)

    /**
     * Replaces pre-existing break rows of the template with new ones.
     */
    @Transaction
    open suspend fun internalReplaceBreaksForTemplate(
        templateId: Long,
        breaks: List<BreakTable>,
    ) {
        // Delete then insert in one transaction: if the insert fails, the deleted rows come back
        // with the rollback, and an empty list just clears the template's breaks.
        internalDeleteBreaksForTemplate(listOf(templateId))
        internalInsertBreaks(breaks)
    }

    /**
     * Replaces pre-existing notification rows of the template with new ones.
     */
    @Transaction
    open suspend fun internalReplaceNotificationsForTemplate(
        templateId: Long,
        notifications: List<NotificationTable>,
    ) {
        // Same delete-then-insert pattern as for breaks, applied to notification rows.
        internalDeleteNotificationsForTemplate(listOf(templateId))
        internalInsertNotifications(notifications)
    }

    // Public methods
    @Transaction
    open suspend fun replaceBreaksForTemplate(
        templateId: Long,
        breaks: List<BreakTable>,
    ) {
        internalReplaceBreaksForTemplate(templateId, breaks)
        // Runs inside the same outer transaction as the replace, so the child rows and the
        // modifiedLocally call commit together.
        modifiedLocally(listOf(templateId))
    }

    @Transaction
    open suspend fun replaceNotificationsForTemplate(
        templateId: Long,
        notifications: List<NotificationTable>,
    ) {
        internalReplaceNotificationsForTemplate(templateId, notifications)
        // Same ordering as replaceBreaksForTemplate: rows first, then modifiedLocally, in one
        // transaction.
        modifiedLocally(listOf(templateId))
    }

    @Transaction
    open suspend fun deleteBreaksForTemplates(templateIds: List<Long>) {
        internalDeleteBreaksForTemplate(templateIds)
        // An empty id list deletes nothing, yet modifiedLocally is still called, with that empty
        // list.
        modifiedLocally(templateIds)
    }

    @Transaction
    open suspend fun deleteNotificationsForTemplates(templateIds: List<Long>) {
        internalDeleteNotificationsForTemplate(templateIds)
        modifiedLocally(templateIds)
    }

    /**
     * A miss is passed to objectNotFoundError with the kind "template" and the uuid in place of
     * returning null.
     */
    open suspend fun findTemplateByUuidRequired(
        uuid: String,
        ownerUserId: OwnerUserId?,
    ): TemplateTable =
        findTemplateByUuid(uuid, ownerUserId)
            ?: objectNotFoundError("template", uuid)

    /**
     * Same fallback as findTemplateByUuidRequired, for callers that only need the row id.
     */
    open suspend fun findIdByUuidRequired(
        uuid: String,
        ownerUserId: OwnerUserId?,
    ): Long = findIdByUuid(uuid, ownerUserId)
        ?: objectNotFoundError("template", uuid)

    /**
     * Non-null form of findTemplateWithBreaksByUuid, which skips deleted templates but not
     * archived ones.
     */
    open suspend fun findTemplateWithBreaksByUuidRequired(
        uuid: String,
        ownerUserId: OwnerUserId?,
    ): TemplateWithRelations =
        findTemplateWithBreaksByUuid(uuid, ownerUserId)
            ?: objectNotFoundError("template", uuid)
}
