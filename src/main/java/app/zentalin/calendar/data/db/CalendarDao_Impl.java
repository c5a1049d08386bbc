/*
 * Implements CalendarDao on Room for the event and break tables. Writes go through insert, update
 * and delete adapters or through shared SQL statements. Reads map event rows back into EventTable
 * objects, and many of them wrap each row with its breaks and template as
 * EventWithTemplateAndBreaks. Each such relational read runs one event query and collects the
 * event ids and template ids from the cursor. It then loads the matching break and template rows
 * with batched IN queries, rewinds the cursor and builds the results, all inside one transaction.
 * Composite operations delegate to CalendarDao's default implementations inside withTransaction,
 * so their internal steps commit or roll back together.
 */
package app.zentalin.calendar.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.zentalin.calendar.domain.models.EventType;
import app.zentalin.common.data.room.DatabaseTypeConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;

/**
 * Every adapter and shared statement below is created once in the constructor against the single
 * RoomDatabase passed in. Each is reused by every call, so all methods share one compiled
 * statement per query rather than preparing SQL on each call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalendarDao_Impl implements CalendarDao {
  // The database that owns every connection, transaction and statement used here. The begin and
  // end transaction calls on it must stay paired, because each method depends on endTransaction to
  // commit or roll back.
  private final RoomDatabase __db;

  // Inserts one or more EventTable rows. It uses INSERT OR IGNORE, so a row that hits a uniqueness
  // or other conflict constraint is skipped instead of throwing.
  private final EntityInsertionAdapter<EventTable> __insertionAdapterOfEventTable;

  // Inserts BreakTable rows with the same ignore-on-conflict rule as the event insert, so a
  // conflicting break is silently dropped.
  private final EntityInsertionAdapter<BreakTable> __insertionAdapterOfBreakTable;

  // Deletes event rows matched only by their id. No other field of the passed EventTable affects
  // which row is removed.
  private final EntityDeletionOrUpdateAdapter<EventTable> __deletionAdapterOfEventTable;

  // Rewrites every column of an event row chosen by id. A row with no matching id changes nothing
  // and raises no error.
  private final EntityDeletionOrUpdateAdapter<EventTable> __updateAdapterOfEventTable;

  // Rewrites every column of a break row chosen by id. It follows the same rule as the event
  // update: an unknown id updates zero rows.
  private final EntityDeletionOrUpdateAdapter<BreakTable> __updateAdapterOfBreakTable;

  // Shared statement that stamps a new localLastModified on one event and sets its cloudInSync
  // flag back to 0. It is acquired and released around each use.
  private final SharedSQLiteStatement __preparedStmtOfEventModifiedLocally;

  // Shared statement that removes break rows that belong neither to an event nor to a template.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUnusedBreaks;

  // Shared statement that removes one break chosen by both its owning eventId and its breakUuid.
  private final SharedSQLiteStatement __preparedStmtOfInternalDeleteBreak;

  // Creates each adapter as an anonymous subclass that supplies its SQL and its binding code. The
  // statement itself is compiled on first use and then reused for this database.
  public CalendarDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The bind method fills 24 placeholders in column order. For example, a location is written to
    // slots 20 to 24, and slot 1 carries the id that nullif examines.
    this.__insertionAdapterOfEventTable = new EntityInsertionAdapter<EventTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into SQL NULL instead of storing 0. The OR IGNORE clause
        // means a conflicting row is skipped and no exception reaches the caller.
        return "INSERT OR IGNORE INTO `event` (`id`,`eventUuid`,`date`,`cloudId`,`cloudInSync`,`deleted`,`localLastModified`,`cloudLastModified`,`alert`,`alertDate`,`note`,`startTime`,`endTime`,`endDate`,`allDay`,`type`,`title`,`recurrenceRule`,`templateId`,`location_address1`,`location_address2`,`location_longitude`,`location_latitude`,`location_viewport`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EventTable entity) {
        // The raw id is bound here even when it is 0, because the nullif in the SQL performs the
        // 0-to-NULL conversion, not Java.
        statement.bindLong(1, entity.getId());
        // eventUuid is bound with bindString without a null check, so the entity must carry a
        // non-null uuid.
        statement.bindString(2, entity.getEventUuid());
        statement.bindLong(3, entity.getDate());
        // Nullable text columns follow this pattern: a null field is bound as SQL NULL and
        // anything else as its value. Reads reverse it with isNull checks.
        if (entity.getCloudId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCloudId());
        }
        // Booleans are stored as the integers 1 and 0. Reads treat any non-zero value as true.
        final int _tmp = entity.getCloudInSync() ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        // Both modification times are stored as doubles. localLastModified is the value that
        // eventModifiedLocally overwrites.
        statement.bindDouble(7, entity.getLocalLastModified());
        statement.bindDouble(8, entity.getCloudLastModified());
        // alert is nullable. The alert queries below skip both NULL and -1.0, so these two values
        // make an event invisible to them.
        if (entity.getAlert() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getAlert());
        }
        // alertDate is turned into a Long by the shared converter. A null Date, or any value the
        // converter maps to null, is stored as NULL.
        final Long _tmp_2 = DatabaseTypeConverters.INSTANCE.dateToTimestamp(entity.getAlertDate());
        if (_tmp_2 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_2);
        }
        if (entity.getNote() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNote());
        }
        // startTime and endTime are stored as doubles, while date and endDate are whole numbers.
        // The range queries compare date and endDate directly.
        statement.bindDouble(12, entity.getStartTime());
        statement.bindDouble(13, entity.getEndTime());
        statement.bindLong(14, entity.getEndDate());
        final int _tmp_3 = entity.getAllDay() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
        // The event type is stored as the integer that fromEventType returns. Queries that filter
        // on type bind that same integer form.
        statement.bindLong(16, DatabaseTypeConverters.INSTANCE.fromEventType(entity.getType()));
        if (entity.getTitle() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getTitle());
        }
        if (entity.getRecurrenceRule() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getRecurrenceRule());
        }
        // templateId may be NULL. Only rows with a value take part in the template lookup on read.
        if (entity.getTemplateId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getTemplateId());
        }
        // The embedded location is spread over five location_ columns. The whole group is written
        // together from one object.
        final LocationTable _tmpLocation = entity.getLocation();
        if (_tmpLocation != null) {
          // address1 is bound without a null check, so a present location must have a non-null
          // address1.
          statement.bindString(20, _tmpLocation.getAddress1());
          if (_tmpLocation.getAddress2() == null) {
            statement.bindNull(21);
          } else {
            statement.bindString(21, _tmpLocation.getAddress2());
          }
          statement.bindDouble(22, _tmpLocation.getLongitude());
          statement.bindDouble(23, _tmpLocation.getLatitude());
          statement.bindDouble(24, _tmpLocation.getViewport());
        } else {
          // A missing location writes all five columns as NULL. On read, all five being NULL is
          // exactly the test that restores a null location.
          statement.bindNull(20);
          statement.bindNull(21);
          statement.bindNull(22);
          statement.bindNull(23);
          statement.bindNull(24);
        }
      }
    };
    // The break insert uses the same nullif and ignore rules as the event insert, with seven
    // placeholders.
    this.__insertionAdapterOfBreakTable = new EntityInsertionAdapter<BreakTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Slot 1 is the id, and an id of 0 is again sent as NULL by nullif.
        return "INSERT OR IGNORE INTO `break` (`id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BreakTable entity) {
        statement.bindLong(1, entity.getId());
        // breakUuid must be non-null for the same reason as eventUuid, since it is bound without a
        // check.
        statement.bindString(2, entity.getBreakUuid());
        statement.bindDouble(3, entity.getStartTime());
        statement.bindDouble(4, entity.getDuration());
        // isWorkTime is stored as 1 or 0.
        final int _tmp = entity.isWorkTime() ? 1 : 0;
        statement.bindLong(5, _tmp);
        // A break can point at a template, at an event, at both, or at neither. The neither case
        // is what deleteUnusedBreaks removes.
        if (entity.getTemplateId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getTemplateId());
        }
        if (entity.getEventId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getEventId());
        }
      }
    };
    // Deletion matches on id alone, so the caller's EventTable only needs a correct id.
    this.__deletionAdapterOfEventTable = new EntityDeletionOrUpdateAdapter<EventTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `event` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EventTable entity) {
        // Only the id is bound. The one placeholder in the WHERE clause is the only one in this
        // statement.
        statement.bindLong(1, entity.getId());
      }
    };
    // The update statement has 25 placeholders: 24 SET values in insert order, then the id again
    // for the WHERE clause.
    this.__updateAdapterOfEventTable = new EntityDeletionOrUpdateAdapter<EventTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement. Because the callers
        // never reach setTransactionSuccessful in that case, the transaction is rolled back.
        return "UPDATE OR ABORT `event` SET `id` = ?,`eventUuid` = ?,`date` = ?,`cloudId` = ?,`cloudInSync` = ?,`deleted` = ?,`localLastModified` = ?,`cloudLastModified` = ?,`alert` = ?,`alertDate` = ?,`note` = ?,`startTime` = ?,`endTime` = ?,`endDate` = ?,`allDay` = ?,`type` = ?,`title` = ?,`recurrenceRule` = ?,`templateId` = ?,`location_address1` = ?,`location_address2` = ?,`location_longitude` = ?,`location_latitude` = ?,`location_viewport` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EventTable entity) {
        // The id is written back into itself, so the key column keeps its value. The same id
        // appears again in slot 25.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getEventUuid());
        statement.bindLong(3, entity.getDate());
        if (entity.getCloudId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCloudId());
        }
        final int _tmp = entity.getCloudInSync() ? 1 : 0;
        statement.bindLong(5, _tmp);
        final int _tmp_1 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        statement.bindDouble(7, entity.getLocalLastModified());
        statement.bindDouble(8, entity.getCloudLastModified());
        if (entity.getAlert() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getAlert());
        }
        final Long _tmp_2 = DatabaseTypeConverters.INSTANCE.dateToTimestamp(entity.getAlertDate());
        if (_tmp_2 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_2);
        }
        if (entity.getNote() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getNote());
        }
        statement.bindDouble(12, entity.getStartTime());
        statement.bindDouble(13, entity.getEndTime());
        statement.bindLong(14, entity.getEndDate());
        final int _tmp_3 = entity.getAllDay() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
        statement.bindLong(16, DatabaseTypeConverters.INSTANCE.fromEventType(entity.getType()));
        if (entity.getTitle() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getTitle());
        }
        if (entity.getRecurrenceRule() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getRecurrenceRule());
        }
        if (entity.getTemplateId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getTemplateId());
        }
        final LocationTable _tmpLocation = entity.getLocation();
        if (_tmpLocation != null) {
          statement.bindString(20, _tmpLocation.getAddress1());
          if (_tmpLocation.getAddress2() == null) {
            statement.bindNull(21);
          } else {
            statement.bindString(21, _tmpLocation.getAddress2());
          }
          statement.bindDouble(22, _tmpLocation.getLongitude());
          statement.bindDouble(23, _tmpLocation.getLatitude());
          statement.bindDouble(24, _tmpLocation.getViewport());
        } else {
          statement.bindNull(20);
          statement.bindNull(21);
          statement.bindNull(22);
          statement.bindNull(23);
          statement.bindNull(24);
        }
        // Slot 25 selects the row to change. If it matches no row, the update reports zero rows
        // and no error.
        statement.bindLong(25, entity.getId());
      }
    };
    // Break updates bind seven SET values and then the id for the WHERE clause in slot 8.
    this.__updateAdapterOfBreakTable = new EntityDeletionOrUpdateAdapter<BreakTable>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `break` SET `id` = ?,`breakUuid` = ?,`startTime` = ?,`duration` = ?,`isWorkTime` = ?,`templateId` = ?,`eventId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BreakTable entity) {
        // As with events, the id is both set and matched, so it never changes through this path.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getBreakUuid());
        statement.bindDouble(3, entity.getStartTime());
        statement.bindDouble(4, entity.getDuration());
        final int _tmp = entity.isWorkTime() ? 1 : 0;
        statement.bindLong(5, _tmp);
        if (entity.getTemplateId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getTemplateId());
        }
        if (entity.getEventId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getEventId());
        }
        // Slot 8 picks the row. A break with an unknown id is left untouched.
        statement.bindLong(8, entity.getId());
      }
    };
    // The statement is created lazily and handed out through acquire and release. Callers must
    // always release it, even when execution fails.
    this.__preparedStmtOfEventModifiedLocally = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the new timestamp and placeholder 2 is the event id. The binding code
        // in eventModifiedLocally follows this order.
        final String _query = "UPDATE event SET localLastModified = ?, cloudInSync = 0 WHERE id = ?";
        return _query;
      }
    };
    // This statement takes no parameters, so nothing is bound before it runs.
    this.__preparedStmtOfDeleteUnusedBreaks = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Both conditions must hold. A break that still points at a template, or at an event id,
        // is kept even if that event row is gone.
        final String _query = "DELETE FROM break WHERE eventId IS NULL AND templateId IS NULL";
        return _query;
      }
    };
    // The eventId and breakUuid must both match. A breakUuid that belongs to another event is not
    // touched.
    this.__preparedStmtOfInternalDeleteBreak = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the event id and placeholder 2 is the break uuid, matching the bind
        // order in internalDeleteBreak.
        final String _query = "DELETE FROM break WHERE eventId = ? AND breakUuid = ?";
        return _query;
      }
    };
  }

  // Inserts one event and returns its row id. It passes through the Room coroutine executor as a
  // write, so it runs off the caller's thread.
  @Override
  public Object internalInsertEvent(final EventTable event,
      final Continuation<? super Long> $completion) {
    // The true flag marks the work as transactional, so CoroutinesRoom runs it on the database's
    // transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit transaction lets a caller's outer withTransaction absorb this insert. It
        // also makes a failure roll back cleanly.
        __db.beginTransaction();
        try {
          // Returns the row id that SQLite reports for the insert. When OR IGNORE skips the row,
          // Android's insert call reports -1 rather than an existing id.
          final Long _result = __insertionAdapterOfEventTable.insertAndReturnId(event);
          // Marking success before returning is required. Without it, endTransaction would roll
          // the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Ends the transaction on every path. An exception before setTransactionSuccessful
          // therefore undoes the write.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts a list of breaks in one transaction. Rows skipped by OR IGNORE are dropped without any
  // signal to the caller.
  @Override
  public Object internalInsertBreaks(final List<BreakTable> breaks,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each break in the list is inserted in turn with the same compiled statement. An empty
          // list writes nothing but still commits.
          __insertionAdapterOfBreakTable.insert(breaks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the given events by id in one transaction. The count of deleted rows is not returned,
  // and break rows are not touched here.
  @Override
  public Object internalDeleteEvents(final List<EventTable> events,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each entity's id is bound and executed in turn. Entities whose ids match no row are
          // ignored.
          __deletionAdapterOfEventTable.handleMultiple(events);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Updates one event in its own transaction, or inside the caller's transaction when one is
  // already open.
  @Override
  public Object internalUpdateEvent(final EventTable event,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the affected-row count internally, but that count is discarded. A missing row
          // therefore passes silently.
          __updateAdapterOfEventTable.handle(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Updates several events. If any update aborts, none of them are kept.
  @Override
  public Object internalUpdateEvents(final List<EventTable> events,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The updates run in list order. A failure part way through rolls back the ones already
          // applied, because success is never marked.
          __updateAdapterOfEventTable.handleMultiple(events);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Updates several breaks together under the same all-or-nothing rule as internalUpdateEvents.
  @Override
  public Object internalUpdateBreaks(final List<BreakTable> breaks,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each break's id picks its row. Breaks whose ids match nothing are skipped without
          // error.
          __updateAdapterOfBreakTable.handleMultiple(breaks);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The following wrap the interface's default implementations in a single transaction.
  @Override
  public Object insertEvent(final EventTable event, final Continuation $completion) {
    // The default implementation calls this object's own internal methods. Their transactions nest
    // inside this one, so the whole insert, including any breaks it writes, commits or fails as a
    // unit.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.insertEvent(CalendarDao_Impl.this, event, __cont), $completion);
  }

  @Override
  public Object updateEvent(final EventTable event, final Continuation $completion) {
    // Wraps the default updateEvent in one transaction. Any internal update or break change it
    // makes is rolled back if a later step throws.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.updateEvent(CalendarDao_Impl.this, event, __cont), $completion);
  }

  @Override
  public Object updateEvents(final List events, final Continuation $completion) {
    // Runs the default updateEvents with all of its internal writes sharing one transaction.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.updateEvents(CalendarDao_Impl.this, events, __cont), $completion);
  }

  @Override
  public Object deleteEvents(final List events, final Continuation $completion) {
    // Runs the default deleteEvents in one transaction, so any internal steps it makes on events
    // and their breaks are undone together on failure.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.deleteEvents(CalendarDao_Impl.this, events, __cont), $completion);
  }

  @Override
  public Object insertBreaks(final List breaks, final Continuation $completion) {
    // Runs the default insertBreaks inside withTransaction. Its nested internal calls join the
    // outer transaction instead of committing on their own.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.insertBreaks(CalendarDao_Impl.this, breaks, __cont), $completion);
  }

  @Override
  public Object updateBreaks(final List breaks, final Continuation $completion) {
    // Runs the default updateBreaks as a single transactional unit.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.updateBreaks(CalendarDao_Impl.this, breaks, __cont), $completion);
  }

  @Override
  public Object deleteBreak(final long eventId, final String breakUuid,
      final Continuation $completion) {
    // Runs the default deleteBreak in one transaction. Inside it, internalDeleteBreak and any
    // follow-up writes share the commit.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.deleteBreak(CalendarDao_Impl.this, eventId, breakUuid, __cont), $completion);
  }

  @Override
  public Object deleteBreaksForEvents(final List events, final Continuation $completion) {
    // Runs the default deleteBreaksForEvents in one transaction together with whatever internal
    // statements it issues.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.deleteBreaksForEvents(CalendarDao_Impl.this, events, __cont), $completion);
  }

  @Override
  public Object internalReplaceBreaksForEvent(final long eventId, final List breaks,
      final Continuation $completion) {
    // Runs the default internalReplaceBreaksForEvent atomically, so its replacement of an event's
    // breaks commits or rolls back as a whole.
    return RoomDatabaseKt.withTransaction(__db, (Function1<Continuation, Object>) (__cont) ->
        CalendarDao.DefaultImpls.internalReplaceBreaksForEvent(CalendarDao_Impl.this, eventId, breaks, __cont), $completion);
  }

  // Marks one event as changed locally by writing dateTime into localLastModified and setting
  // cloudInSync to 0. An unknown eventId changes nothing.
  @Override
  public Object eventModifiedLocally(final long eventId, final double dateTime,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Takes the shared compiled statement. Another caller waiting on it gets a fresh one until
        // this one is released.
        final SupportSQLiteStatement _stmt = __preparedStmtOfEventModifiedLocally.acquire();
        int _argIndex = 1;
        // dateTime fills placeholder 1, localLastModified. The event id fills placeholder 2, the
        // WHERE clause. Swapping them would update the wrong row or none.
        _stmt.bindDouble(_argIndex, dateTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, eventId);
        // The outer try releases the statement even if beginTransaction or the update throws.
        try {
          __db.beginTransaction();
          try {
            // Runs the UPDATE. Its row count is ignored, so zero matched rows is not reported.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to the shared slot. It must run after endTransaction, which the
          // nesting of the two finally blocks guarantees.
          __preparedStmtOfEventModifiedLocally.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every break that has neither an eventId nor a templateId, in one transaction.
  @Override
  public Object deleteUnusedBreaks(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquires the shared statement. No binding is needed because the DELETE has no
        // placeholders.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUnusedBreaks.acquire();
        try {
          __db.beginTransaction();
          try {
            // Deletes all matching rows at once. If no break is orphaned, the statement changes
            // nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteUnusedBreaks.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the break that carries this breakUuid under this eventId. Breaks with the same uuid
  // under another event are kept.
  @Override
  public Object internalDeleteBreak(final long eventId, final String breakUuid,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The acquire and release pairing mirrors eventModifiedLocally. The statement goes back to
        // the shared slot in the outer finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfInternalDeleteBreak.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 2;
        // breakUuid is bound with bindString, so it must not be null.
        _stmt.bindString(_argIndex, breakUuid);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing here rather than before the transaction ends keeps the statement from being
          // reused mid-execution.
          __preparedStmtOfInternalDeleteBreak.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits the full list of matching events with their breaks and template. It
  // emits again whenever the break, template or event table changes.
  @Override
  public Flow<List<EventWithTemplateAndBreaks>> observeShiftsAndEventsBetween(final int startDate,
      final int endDate, final int type, final int recurrenceType) {
    // Three OR groups select rows that are not deleted. The first takes rows dated inside the
    // window. The second takes rows without a recurrence rule whose date and endDate range
    // overlaps the window. The third takes rows with a rule dated on or before the window's end.
    final String _sql = "\n"
            + "        SELECT * FROM event\n"
            + "        WHERE (\n"
            + "            date >= ?\n"
            + "            AND date <= ?\n"
            + "            AND deleted = 0\n"
            + "            AND type = ?\n"
            + "        ) OR (\n"
            + "            type = ?\n"
            + "            AND date <= ?\n"
            + "            AND endDate >= ?\n"
            + "            AND recurrenceRule IS NULL\n"
            + "            AND deleted = 0\n"
            + "        ) OR (\n"
            + "            type = ?\n"
            + "            AND date <= ?\n"
            + "            AND recurrenceRule IS NOT NULL\n"
            + "            AND deleted = 0\n"
            + "        )\n"
            + "        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n"
            + "    ";
    // Acquires a pooled query object sized for the eight placeholders. It is released only when
    // the Flow's Callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    // Slots 1 and 2 bound the first group's date range. Slot 3, that group's type test, receives
    // recurrenceType rather than type.
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    _argIndex = 3;
    _statement.bindLong(_argIndex, recurrenceType);
    _argIndex = 4;
    // Slots 4 and 7 carry type for the second and third groups. For example, with type 1 and
    // recurrenceType 3, group one matches type 3 rows and groups two and three match type 1 rows.
    _statement.bindLong(_argIndex, type);
    _argIndex = 5;
    // Slot 5 is compared as date <= endDate and slot 6 as endDate >= startDate. For a window of 10
    // to 20, a non-recurring row with date 5 and endDate 12 matches.
    _statement.bindLong(_argIndex, endDate);
    _argIndex = 6;
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 7;
    _statement.bindLong(_argIndex, type);
    _argIndex = 8;
    // Slot 8 limits recurring rows to those whose date is at most endDate. With endDate 20, a
    // recurring row dated 25 is left out.
    _statement.bindLong(_argIndex, endDate);
    // The three table names tell Room which tables to watch. A change to any break or template row
    // also re-runs this query, because the result includes them.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"break","template","event"}, new Callable<List<EventWithTemplateAndBreaks>>() {
      @Override
      @NonNull
      public List<EventWithTemplateAndBreaks> call() throws Exception {
        // The transaction keeps the event query and the two relation queries on one consistent
        // snapshot, so breaks and templates match the events that were read.
        __db.beginTransaction();
        try {
          // The true argument lets DBUtil copy rows into memory when needed. This cursor is walked
          // twice, once to collect keys and once to build results.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each column index is resolved by name once. A missing column throws here rather than
            // during row mapping.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            // Maps each event id to the list that will receive its breaks. It is seeded before the
            // break query so that every event ends up with a list.
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            // Maps each referenced template id to its SimpleTemplate. The ids are inserted with
            // null values and filled in by the template fetch.
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // The first pass only gathers keys. No EventTable objects are built yet.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              // The containsKey check keeps an existing list if an id is seen twice, so no list is
              // replaced.
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                // A null value marks the template id as wanted. Rows whose templateId is NULL add
                // no key.
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewinding to before the first row is required. Without it, the second loop would
            // find the cursor already exhausted and return an empty list.
            _cursor.moveToPosition(-1);
            // Fills _collectionBreak with the break rows for every collected event id. This must
            // happen before the second pass reads the lists.
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            // Replaces each null placeholder with the template row found for that id. Ids with no
            // template row keep null.
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            // Pre-sizes the result to the row count, since each row yields one element.
            final List<EventWithTemplateAndBreaks> _result = new ArrayList<EventWithTemplateAndBreaks>(_cursor.getCount());
            // The second pass builds one EventTable per row and pairs it with the relation data
            // gathered above, keeping the SQL ORDER BY.
            while (_cursor.moveToNext()) {
              final EventTable _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              // date and endDate are read as int, so stored values must fit in a Java int.
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
              // Any non-zero stored value reads as true, matching the 1 or 0 that bind writes.
              _tmpCloudInSync = _tmp != 0;
              final boolean _tmpDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_1 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              // Hands the nullable Long to the converter, which rebuilds the Date. NULL in the
              // column reaches it as null.
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_2 != 0;
              final EventType _tmpType;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
              // Turns the stored integer back into an EventType, the reverse of fromEventType on
              // write.
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              // Location is null only when all five location columns are NULL. For example, an
              // address1 with a NULL address2 still yields a LocationTable whose address2 is null.
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              // The constructor order differs from the column order: location comes right after
              // cloudLastModified. Any new column must be placed to match EventTable's
              // constructor, not the SELECT.
              _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              // The list is never null here, because the first pass seeded a list for every id on
              // this cursor. It is empty when the event has no breaks.
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                // Can still be null when templateId is set but no template row with that id
                // exists.
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              _result.add(new EventWithTemplateAndBreaks(_item,_tmpBreaksCollection,_tmpTemplatesCollection));
            }
            // Commits the read-only transaction so that endTransaction ends it normally instead of
            // rolling back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closes the cursor before the transaction ends, on every path.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The Flow may re-run this Callable many times, so the pooled query is kept until the
      // Callable is garbage-collected rather than released after one run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the non-deleted events of one type whose date lies in the inclusive window, with their
  // breaks and template. It re-emits on any change to the three watched tables.
  @Override
  public Flow<List<EventWithTemplateAndBreaks>> observeShiftsBetween(final int startDate,
      final int endDate, final int type) {
    // A single-range filter. Unlike the combined query, recurring and multi-day rows are matched
    // only by their own date. The ORDER BY puts all-day rows before timed rows on the same date
    // and type.
    final String _sql = "\n"
            + "        SELECT * FROM event\n"
            + "        WHERE date >= ?\n"
            + "        AND date <= ?\n"
            + "        AND type = ?\n"
            + "        AND deleted = 0\n"
            + "        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n"
            + "    ";
    // The query has three placeholders: startDate, endDate and type, bound in the order they
    // appear.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    _argIndex = 3;
    // type fills the single type test. For example, type 2 with a window of 10 to 20 returns type
    // 2 rows dated 10 through 20.
    _statement.bindLong(_argIndex, type);
    // Watches break, template and event, so editing a break attached to a listed event pushes a
    // fresh list.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"break","template","event"}, new Callable<List<EventWithTemplateAndBreaks>>() {
      @Override
      @NonNull
      public List<EventWithTemplateAndBreaks> call() throws Exception {
        // The transaction keeps the event and relation reads consistent with each other.
        __db.beginTransaction();
        try {
          // maybeCopy is true for the same reason as elsewhere: the cursor is read twice.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            // Break lists keyed by event id, seeded in the first pass and filled by the batched
            // break query.
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // First pass: record every event id and every non-null templateId without building
            // entities.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewind so that the assembly loop starts again at row one.
            _cursor.moveToPosition(-1);
            // Loads breaks for all collected events in one IN query, or in chunks when there are
            // too many ids.
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            // One result element is built per cursor row.
            final List<EventWithTemplateAndBreaks> _result = new ArrayList<EventWithTemplateAndBreaks>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventTable _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp != 0;
              final boolean _tmpDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_1 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_2 != 0;
              final EventType _tmpType;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              // The all-columns-NULL test decides whether the event has a location at all.
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              // The arguments follow EventTable's constructor order, with location placed after
              // cloudLastModified.
              _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              // Looks up the seeded list by the row's id, so it is non-null and possibly empty.
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                // The lookup yields null if the template row was not found during the fetch.
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              _result.add(new EventWithTemplateAndBreaks(_item,_tmpBreaksCollection,_tmpTemplatesCollection));
            }
            // Commits the read transaction before the list is emitted.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the pooled query only when the Flow's Callable is finalized, since every emission
      // reuses the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the single non-deleted event with this uuid, with its breaks and template, or null when
  // none exists. It re-emits on changes to break, template or event.
  @Override
  public Flow<EventWithTemplateAndBreaks> observeEvent(final String uuid) {
    // No ORDER BY is given. If several non-deleted rows share the uuid, which one comes first is
    // left to SQLite.
    final String _sql = "\n"
            + "        SELECT * FROM event\n"
            + "        WHERE eventUuid = ?\n"
            + "        AND deleted = 0\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The uuid is bound with bindString, so the argument must not be null.
    _statement.bindString(_argIndex, uuid);
    // The emitted value may be null, matching the @Nullable on call().
    return CoroutinesRoom.createFlow(__db, true, new String[]{"break","template","event"}, new Callable<EventWithTemplateAndBreaks>() {
      @Override
      @Nullable
      public EventWithTemplateAndBreaks call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // The key pass still visits every matching row, although only the first is turned into
            // a result.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewinds so that moveToFirst below is positioned on the first row again.
            _cursor.moveToPosition(-1);
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            final EventWithTemplateAndBreaks _result;
            // Only the first row is mapped. An empty cursor makes the result null, and the flow
            // emits that null.
            if (_cursor.moveToFirst()) {
              final EventTable _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp != 0;
              final boolean _tmpDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_1 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_2 != 0;
              final EventType _tmpType;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              // Builds the EventTable in constructor order, with location after cloudLastModified.
              _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              _result = new EventWithTemplateAndBreaks(_item,_tmpBreaksCollection,_tmpTemplatesCollection);
            } else {
              // No matching non-deleted row: null is committed and returned.
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Keeps the pooled query alive across emissions until the Callable itself is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspending form of observeShiftsAndEventsBetween. It uses the same SQL, the same slot
  // bindings and the same relation loading, and returns the list once.
  @Override
  public Object findShiftsAndEventsBetween(final int startDate, final int endDate, final int type,
      final int recurrenceType, final Continuation<? super List<EventWithTemplateAndBreaks>> $completion) {
    // The three groups select in-window rows, overlapping non-recurring rows, and recurring rows
    // that start on or before the end date, all excluding deleted rows.
    final String _sql = "\n"
            + "        SELECT * FROM event\n"
            + "        WHERE (\n"
            + "            date >= ?\n"
            + "            AND date <= ?\n"
            + "            AND deleted = 0\n"
            + "            AND type = ?\n"
            + "        ) OR (\n"
            + "            type = ?\n"
            + "            AND date <= ?\n"
            + "            AND endDate >= ?\n"
            + "            AND recurrenceRule IS NULL\n"
            + "            AND deleted = 0\n"
            + "        ) OR (\n"
            + "            type = ?\n"
            + "            AND date <= ?\n"
            + "            AND recurrenceRule IS NOT NULL\n"
            + "            AND deleted = 0\n"
            + "        )\n"
            + "        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n"
            + "    ";
    // The pooled query with eight slots is released in the finally block after the single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    _argIndex = 3;
    // Slot 3 carries recurrenceType, and slots 4 and 7 carry type. Keep this mapping when editing
    // the SQL, because the groups rely on it.
    _statement.bindLong(_argIndex, recurrenceType);
    _argIndex = 4;
    _statement.bindLong(_argIndex, type);
    _argIndex = 5;
    _statement.bindLong(_argIndex, endDate);
    _argIndex = 6;
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 7;
    _statement.bindLong(_argIndex, type);
    _argIndex = 8;
    _statement.bindLong(_argIndex, endDate);
    // If the calling coroutine is cancelled, the signal lets the running query be interrupted.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once on the transaction executor. The result is handed back through the continuation.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<EventWithTemplateAndBreaks>>() {
      @Override
      @NonNull
      public List<EventWithTemplateAndBreaks> call() throws Exception {
        __db.beginTransaction();
        try {
          // The cursor may be copied into memory, since both passes walk it.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // The first pass seeds break lists for every event id and template slots for every
            // non-null templateId.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewinds before the relation fetch and the assembly pass.
            _cursor.moveToPosition(-1);
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            // Sized for one element per matched row.
            final List<EventWithTemplateAndBreaks> _result = new ArrayList<EventWithTemplateAndBreaks>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventTable _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp != 0;
              final boolean _tmpDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_1 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_2 != 0;
              final EventType _tmpType;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              // If the five location columns are all NULL, the location is null. Otherwise it is
              // rebuilt from them.
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              // Pairs each event with its non-null break list and its possibly null template.
              _result.add(new EventWithTemplateAndBreaks(_item,_tmpBreaksCollection,_tmpTemplatesCollection));
            }
            // Marks the read as successful so that endTransaction commits rather than rolls back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed first, then the pooled query is returned.
            _cursor.close();
            // Released here because this query runs once. Reusing the statement afterwards would
            // touch recycled bindings.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // One-shot version of observeShiftsBetween: non-deleted events of one type dated from startDate
  // to endDate inclusive, with breaks and template.
  @Override
  public Object findShiftsBetween(final int startDate, final int endDate, final int type,
      final Continuation<? super List<EventWithTemplateAndBreaks>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM event\n"
            + "        WHERE date >= ?\n"
            + "        AND date <= ?\n"
            + "        AND type = ?\n"
            + "        AND deleted = 0\n"
            + "        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC\n"
            + "    ";
    // Three placeholders, bound in the order date >= ?, date <= ?, type = ?.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    // The cancellation signal ties the query's lifetime to the calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Executes once through the transactional executor and resumes the caller with the list.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<EventWithTemplateAndBreaks>>() {
      @Override
      @NonNull
      public List<EventWithTemplateAndBreaks> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // Gathers event and template keys before any relation query runs.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewinds so the second loop sees every row.
            _cursor.moveToPosition(-1);
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            // One result per event row, in the SQL's sort order.
            final List<EventWithTemplateAndBreaks> _result = new ArrayList<EventWithTemplateAndBreaks>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventTable _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp != 0;
              final boolean _tmpDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_1 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_2 != 0;
              final EventType _tmpType;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              // The same five-column NULL test decides whether to restore the location.
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              // The break list comes from the seeded map, and the template may be null if its row
              // is missing.
              _result.add(new EventWithTemplateAndBreaks(_item,_tmpBreaksCollection,_tmpTemplatesCollection));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Returns the pooled query after the single use.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the non-deleted events on exactly one date whose type is in typeList, with breaks and
  // template, sorted like the range queries.
  @Override
  public Object findEventsFor(final int date, final List<Integer> typeList,
      final Continuation<? super List<EventWithTemplateAndBreaks>> $completion) {
    // The SQL is built at run time because the IN list needs one placeholder per type.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM event");
    _stringBuilder.append("\n");
    // An exact date match. Multi-day or recurring events that start on another date are not
    // returned.
    _stringBuilder.append("        WHERE date = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    _stringBuilder.append("\n");
    _stringBuilder.append("        AND deleted = 0 ");
    _stringBuilder.append("\n");
    // The IN list is closed after the placeholders are appended. Its length follows typeList.
    _stringBuilder.append("        AND type IN (");
    final int _inputSize = typeList.size();
    // Appends as many comma-separated question marks as there are types. For example, two types
    // give ?,?.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ORDER BY date ASC, type ASC, allDay DESC, startTime ASC, cloudLastModified ASC");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    // The date takes one slot and each type one more. For example, typeList [2, 5] gives 3
    // arguments: date at 1, then 2 at slot 2 and 5 at slot 3.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The date always occupies slot 1, ahead of the type list.
    _statement.bindLong(_argIndex, date);
    _argIndex = 2;
    // Types are bound in list order from slot 2 upward, keeping slots and placeholders aligned.
    for (Integer _item : typeList) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once, cancellable through the signal, on the transactional executor.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<EventWithTemplateAndBreaks>>() {
      @Override
      @NonNull
      public List<EventWithTemplateAndBreaks> call() throws Exception {
        __db.beginTransaction();
        try {
          // maybeCopy is true because the cursor is read by both passes.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // The key pass collects event ids and template ids for the two batched relation
            // queries.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewinds to before the first row for the assembly loop.
            _cursor.moveToPosition(-1);
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            // The result keeps the ORDER BY, so within a date all-day rows precede timed ones of
            // the same type.
            final List<EventWithTemplateAndBreaks> _result = new ArrayList<EventWithTemplateAndBreaks>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventTable _item_1;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp != 0;
              final boolean _tmpDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_1 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_2 != 0;
              final EventType _tmpType;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              // Location is rebuilt unless every one of its five columns is NULL.
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              // Named _item_1 because _item is already the loop variable of the type-binding loop
              // above.
              _item_1 = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              // Each element carries its break list and its template, or null when the template
              // row is missing.
              _result.add(new EventWithTemplateAndBreaks(_item_1,_tmpBreaksCollection,_tmpTemplatesCollection));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The statement is released once the single query has finished.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the plain EventTable rows whose uuids appear in uuidList, without breaks or templates.
  // Deleted rows are not filtered out here.
  @Override
  public Object findEventsForUuids(final List<String> uuidList,
      final Continuation<? super List<EventTable>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    // There is no deleted filter and no ORDER BY, so the rows come back in SQLite's order, and a
    // uuid absent from the table yields nothing.
    _stringBuilder.append("        SELECT * FROM event ");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE eventUuid IN (");
    final int _inputSize = uuidList.size();
    // One placeholder per uuid. For example, three uuids give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize;
    // The argument count equals the list size, since the uuids are the only parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Uuids are bound from slot 1 in list order. Each must be non-null because bindString is used.
    for (String _item : uuidList) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Still runs inside a transaction, although no relation queries follow.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<EventTable>>() {
      @Override
      @NonNull
      public List<EventTable> call() throws Exception {
        __db.beginTransaction();
        try {
          // maybeCopy is false because this cursor is walked only once.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            // Sized to the row count, with one EventTable per row.
            final List<EventTable> _result = new ArrayList<EventTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventTable _item_1;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp != 0;
              final boolean _tmpDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_1 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_2 != 0;
              final EventType _tmpType;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              // The all-NULL rule across the five location columns decides between a null location
              // and a rebuilt one.
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              // The EventTable is added as it stands. No break or template data is attached.
              _item_1 = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              _result.add(_item_1);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The pooled query is returned after the single read.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the stored eventUuid values whose lowercase form equals one of the given strings. A
  // stored uuid with uppercase letters matches only if the caller passes its lowercase spelling.
  @Override
  public Object findEventUuidsForUuids(final List<String> uuidList,
      final Continuation<? super List<String>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("    SELECT eventUuid ");
    _stringBuilder.append("\n");
    _stringBuilder.append("    FROM event ");
    _stringBuilder.append("\n");
    // LOWER is applied only to the stored column. The bound values are compared exactly as passed.
    _stringBuilder.append("    WHERE LOWER(eventUuid) IN (");
    final int _inputSize = uuidList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize;
    // The argument count equals the number of uuids.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : uuidList) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Non-transactional execution: there is no transaction and only a single read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        // A one-pass read with no cursor copy.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Column 0 is the only selected column, eventUuid, as stored rather than lowercased.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          // Returns the stored spellings, which may differ in case from the strings the caller
          // passed.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Blocking read of every non-deleted event dated on or after startDate. It has no relations, no
  // ordering and no coroutine wrapper, so it must be called off the main thread.
  @Override
  public List<EventTable> findEventsAtOrAfter(final int startDate) {
    // Only the start bound and the deleted flag filter the rows. There is no upper date limit.
    final String _sql = "SELECT * FROM event WHERE date >= ? AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startDate);
    // Throws if called from inside a suspending Room transaction, where a blocking read on another
    // thread could deadlock.
    __db.assertNotSuspendingTransaction();
    // The query runs directly on the calling thread, without a transaction.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
      final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
      final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
      final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
      final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
      final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
      final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
      final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
      final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
      // Sized for one EventTable per matched row.
      final List<EventTable> _result = new ArrayList<EventTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EventTable _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpEventUuid;
        _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final String _tmpCloudId;
        if (_cursor.isNull(_cursorIndexOfCloudId)) {
          _tmpCloudId = null;
        } else {
          _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        }
        final boolean _tmpCloudInSync;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
        _tmpCloudInSync = _tmp != 0;
        final boolean _tmpDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_1 != 0;
        final double _tmpLocalLastModified;
        _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
        final double _tmpCloudLastModified;
        _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
        final Double _tmpAlert;
        if (_cursor.isNull(_cursorIndexOfAlert)) {
          _tmpAlert = null;
        } else {
          _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
        }
        final Long _tmpAlertDate;
        if (_cursor.isNull(_cursorIndexOfAlertDate)) {
          _tmpAlertDate = null;
        } else {
          _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
        }
        final Date _tmpAlertDate_1;
        _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        final double _tmpStartTime;
        _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
        final double _tmpEndTime;
        _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
        final int _tmpEndDate;
        _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
        final boolean _tmpAllDay;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
        _tmpAllDay = _tmp_2 != 0;
        final EventType _tmpType;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfType);
        _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpRecurrenceRule;
        if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
          _tmpRecurrenceRule = null;
        } else {
          _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
        }
        final Long _tmpTemplateId;
        if (_cursor.isNull(_cursorIndexOfTemplateId)) {
          _tmpTemplateId = null;
        } else {
          _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
        }
        final LocationTable _tmpLocation;
        // Location is rebuilt unless all five of its columns are NULL.
        if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
          _tmpLocation = null;
        } else {
          final String _tmpAddress1;
          _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
          final String _tmpAddress2;
          if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
            _tmpAddress2 = null;
          } else {
            _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
          }
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
          final double _tmpViewport;
          _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
          _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
        }
        // The arguments follow EventTable's constructor order, with location after
        // cloudLastModified.
        _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
        _result.add(_item);
      }
      // The list is returned directly to the blocking caller.
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released even if mapping a row throws.
      _statement.release();
    }
  }

  // One-shot lookup of the single non-deleted event with this uuid, together with its breaks and
  // template. It returns null when none exists.
  @Override
  public Object findFullEventForUuid(final String uuid,
      final Continuation<? super EventWithTemplateAndBreaks> $completion) {
    // There is no ORDER BY. With several non-deleted rows sharing the uuid, only the first one
    // SQLite returns is used.
    final String _sql = "\n"
            + "        SELECT * FROM event \n"
            + "        WHERE eventUuid = ? \n"
            + "        AND deleted = 0 \n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The uuid is bound with bindString and must not be null.
    _statement.bindString(_argIndex, uuid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once, cancellable, on the transactional executor.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<EventWithTemplateAndBreaks>() {
      @Override
      @Nullable
      public EventWithTemplateAndBreaks call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // Key collection covers every matched row, even though only the first becomes the
            // result.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewinds so that moveToFirst lands on the same first row whose keys were collected.
            _cursor.moveToPosition(-1);
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            final EventWithTemplateAndBreaks _result;
            // An empty cursor yields null. Otherwise the first row becomes the result.
            if (_cursor.moveToFirst()) {
              final EventTable _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp != 0;
              final boolean _tmpDeleted;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_1 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_2 != 0;
              final EventType _tmpType;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              // Builds the event in constructor order, with location after cloudLastModified.
              _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              _result = new EventWithTemplateAndBreaks(_item,_tmpBreaksCollection,_tmpTemplatesCollection);
            } else {
              // No non-deleted event carries this uuid, so the caller receives null.
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The pooled query is returned after the single lookup.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Delegates straight to the interface's default implementation. That default runs without an
  // extra surrounding transaction from this class.
  @Override
  public Object findFullEventForUuidRequired(final String uuid,
      final Continuation<? super EventWithTemplateAndBreaks> $completion) {
    // The default implementation receives this object, so any lookups it performs go through this
    // class's queries.
    return CalendarDao.DefaultImpls.findFullEventForUuidRequired(CalendarDao_Impl.this, uuid, $completion);
  }

  // One-shot lookup of the bare EventTable for a non-deleted uuid. It returns null when none
  // exists, and loads no breaks or template.
  @Override
  public Object findEventForUuid(final String uuid,
      final Continuation<? super EventTable> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM event \n"
            + "        WHERE eventUuid = ? \n"
            + "        AND deleted = 0 \n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uuid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Non-transactional execution, because a single query with no relations needs no consistent
    // snapshot.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EventTable>() {
      @Override
      @Nullable
      public EventTable call() throws Exception {
        // A single-pass cursor, so no copy is requested.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
          final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
          final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
          final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
          final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
          final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
          final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
          final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
          final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
          final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
          final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
          final EventTable _result;
          // Only the first row is mapped. An empty result gives null.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpEventUuid;
            _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final String _tmpCloudId;
            if (_cursor.isNull(_cursorIndexOfCloudId)) {
              _tmpCloudId = null;
            } else {
              _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
            }
            final boolean _tmpCloudInSync;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCloudInSync);
            _tmpCloudInSync = _tmp != 0;
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            final double _tmpLocalLastModified;
            _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
            final double _tmpCloudLastModified;
            _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
            final Double _tmpAlert;
            if (_cursor.isNull(_cursorIndexOfAlert)) {
              _tmpAlert = null;
            } else {
              _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
            }
            final Long _tmpAlertDate;
            if (_cursor.isNull(_cursorIndexOfAlertDate)) {
              _tmpAlertDate = null;
            } else {
              _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
            }
            final Date _tmpAlertDate_1;
            _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            final double _tmpStartTime;
            _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
            final double _tmpEndTime;
            _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
            final int _tmpEndDate;
            _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
            final boolean _tmpAllDay;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAllDay);
            _tmpAllDay = _tmp_2 != 0;
            final EventType _tmpType;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfType);
            _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_3);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpRecurrenceRule;
            if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
              _tmpRecurrenceRule = null;
            } else {
              _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
            }
            final Long _tmpTemplateId;
            if (_cursor.isNull(_cursorIndexOfTemplateId)) {
              _tmpTemplateId = null;
            } else {
              _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
            }
            final LocationTable _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
              _tmpLocation = null;
            } else {
              final String _tmpAddress1;
              _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
              final String _tmpAddress2;
              if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                _tmpAddress2 = null;
              } else {
                _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
              }
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
              final double _tmpViewport;
              _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
              _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
            }
            // The event is built directly into _result, in constructor order.
            _result = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
          } else {
            // No non-deleted row carries the uuid, so the result is null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after the read.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Passes the call to the interface's default implementation, which works on this object.
  @Override
  public Object findEventForUuidRequired(final String uuid,
      final Continuation<? super EventTable> $completion) {
    // Whatever the default does when no event is found happens there, not in this class.
    return CalendarDao.DefaultImpls.findEventForUuidRequired(CalendarDao_Impl.this, uuid, $completion);
  }

  // Returns up to limit events whose alert is set, is not -1.0, and whose alertDate is at or after
  // currentDate. The earliest alertDate comes first, and breaks and templates are included.
  @Override
  public Object findAlertEvents(final Date currentDate, final int limit,
      final Continuation<? super List<EventWithTemplateAndBreaks>> $completion) {
    // Deleted rows are not filtered here. Rows with a NULL alertDate never satisfy the >=
    // comparison, so they are left out.
    final String _sql = "\n"
            + "        SELECT * FROM event \n"
            + "        WHERE alert IS NOT NULL\n"
            + "        AND alert != -1.0\n"
            + "        AND alertDate >= ?\n"
            + "        ORDER BY alertDate ASC\n"
            + "        LIMIT ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // currentDate goes through the same converter as stored alertDates, so both sides compare in
    // the same timestamp form.
    final Long _tmp = DatabaseTypeConverters.INSTANCE.dateToTimestamp(currentDate);
    // A null timestamp binds NULL. A comparison with NULL is never true in SQL, so the query then
    // returns no rows.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    // The limit fills the LIMIT slot. SQLite treats a negative limit as no limit.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once, cancellable, on the transactional executor.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<EventWithTemplateAndBreaks>>() {
      @Override
      @NonNull
      public List<EventWithTemplateAndBreaks> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // Collects keys for the at most limit rows returned, before the relation queries run.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewinds so the assembly loop sees the rows in alertDate order.
            _cursor.moveToPosition(-1);
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            final List<EventWithTemplateAndBreaks> _result = new ArrayList<EventWithTemplateAndBreaks>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventTable _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              // The temporaries here start at _tmp_2, so they do not clash with the _tmp that held
              // the bound timestamp.
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp_2 != 0;
              final boolean _tmpDeleted;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_3 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_4 != 0;
              final EventType _tmpType;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_5);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              // If all five location columns are NULL, the location is null. Otherwise it is
              // rebuilt.
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              // Constructor order puts location after cloudLastModified.
              _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              // Results keep ascending alertDate order, each with its seeded break list and
              // possibly null template.
              _result.add(new EventWithTemplateAndBreaks(_item,_tmpBreaksCollection,_tmpTemplatesCollection));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The pooled query is released after the single run.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the events with a usable alert and a recurrence rule whose date is on or before the
  // given date, together with breaks and template.
  @Override
  public Object findRecurringAlertEvents(final int date,
      final Continuation<? super List<EventWithTemplateAndBreaks>> $completion) {
    // There is no ORDER BY and no deleted filter. alertDate plays no part here, unlike in
    // findAlertEvents.
    final String _sql = "\n"
            + "        SELECT * FROM event \n"
            + "        WHERE alert IS NOT NULL\n"
            + "        AND alert != -1.0\n"
            + "        AND recurrenceRule IS NOT NULL\n"
            + "        AND date <= ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The one placeholder is the upper bound on date.
    _statement.bindLong(_argIndex, date);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<EventWithTemplateAndBreaks>>() {
      @Override
      @NonNull
      public List<EventWithTemplateAndBreaks> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "eventUuid");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
            final int _cursorIndexOfCloudInSync = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudInSync");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfLocalLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "localLastModified");
            final int _cursorIndexOfCloudLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudLastModified");
            final int _cursorIndexOfAlert = CursorUtil.getColumnIndexOrThrow(_cursor, "alert");
            final int _cursorIndexOfAlertDate = CursorUtil.getColumnIndexOrThrow(_cursor, "alertDate");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
            final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfRecurrenceRule = CursorUtil.getColumnIndexOrThrow(_cursor, "recurrenceRule");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "templateId");
            final int _cursorIndexOfLocationAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address1");
            final int _cursorIndexOfLocationAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "location_address2");
            final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
            final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
            final int _cursorIndexOfLocationViewport = CursorUtil.getColumnIndexOrThrow(_cursor, "location_viewport");
            final LongSparseArray<ArrayList<BreakTable>> _collectionBreak = new LongSparseArray<ArrayList<BreakTable>>();
            final LongSparseArray<SimpleTemplate> _collectionTemplate = new LongSparseArray<SimpleTemplate>();
            // The first pass gathers event ids and template ids for the relation fetches.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              if (!_collectionBreak.containsKey(_tmpKey)) {
                _collectionBreak.put(_tmpKey, new ArrayList<BreakTable>());
              }
              final Long _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_1 != null) {
                _collectionTemplate.put(_tmpKey_1, null);
              }
            }
            // Rewinds before fetching relations and building results.
            _cursor.moveToPosition(-1);
            __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(_collectionBreak);
            __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(_collectionTemplate);
            final List<EventWithTemplateAndBreaks> _result = new ArrayList<EventWithTemplateAndBreaks>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final EventTable _item;
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpEventUuid;
              _tmpEventUuid = _cursor.getString(_cursorIndexOfEventUuid);
              final int _tmpDate;
              _tmpDate = _cursor.getInt(_cursorIndexOfDate);
              final String _tmpCloudId;
              if (_cursor.isNull(_cursorIndexOfCloudId)) {
                _tmpCloudId = null;
              } else {
                _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
              }
              final boolean _tmpCloudInSync;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfCloudInSync);
              _tmpCloudInSync = _tmp_2 != 0;
              final boolean _tmpDeleted;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp_3 != 0;
              final double _tmpLocalLastModified;
              _tmpLocalLastModified = _cursor.getDouble(_cursorIndexOfLocalLastModified);
              final double _tmpCloudLastModified;
              _tmpCloudLastModified = _cursor.getDouble(_cursorIndexOfCloudLastModified);
              final Double _tmpAlert;
              if (_cursor.isNull(_cursorIndexOfAlert)) {
                _tmpAlert = null;
              } else {
                _tmpAlert = _cursor.getDouble(_cursorIndexOfAlert);
              }
              final Long _tmpAlertDate;
              if (_cursor.isNull(_cursorIndexOfAlertDate)) {
                _tmpAlertDate = null;
              } else {
                _tmpAlertDate = _cursor.getLong(_cursorIndexOfAlertDate);
              }
              final Date _tmpAlertDate_1;
              _tmpAlertDate_1 = DatabaseTypeConverters.INSTANCE.timestampToDate(_tmpAlertDate);
              final String _tmpNote;
              if (_cursor.isNull(_cursorIndexOfNote)) {
                _tmpNote = null;
              } else {
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
              }
              final double _tmpStartTime;
              _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
              final double _tmpEndTime;
              _tmpEndTime = _cursor.getDouble(_cursorIndexOfEndTime);
              final int _tmpEndDate;
              _tmpEndDate = _cursor.getInt(_cursorIndexOfEndDate);
              final boolean _tmpAllDay;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfAllDay);
              _tmpAllDay = _tmp_4 != 0;
              final EventType _tmpType;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfType);
              _tmpType = DatabaseTypeConverters.INSTANCE.toEventType(_tmp_5);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpRecurrenceRule;
              if (_cursor.isNull(_cursorIndexOfRecurrenceRule)) {
                _tmpRecurrenceRule = null;
              } else {
                _tmpRecurrenceRule = _cursor.getString(_cursorIndexOfRecurrenceRule);
              }
              final Long _tmpTemplateId;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpTemplateId = null;
              } else {
                _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              final LocationTable _tmpLocation;
              // Location is null only when every location column is NULL.
              if (_cursor.isNull(_cursorIndexOfLocationAddress1) && _cursor.isNull(_cursorIndexOfLocationAddress2) && _cursor.isNull(_cursorIndexOfLocationLongitude) && _cursor.isNull(_cursorIndexOfLocationLatitude) && _cursor.isNull(_cursorIndexOfLocationViewport)) {
                _tmpLocation = null;
              } else {
                final String _tmpAddress1;
                _tmpAddress1 = _cursor.getString(_cursorIndexOfLocationAddress1);
                final String _tmpAddress2;
                if (_cursor.isNull(_cursorIndexOfLocationAddress2)) {
                  _tmpAddress2 = null;
                } else {
                  _tmpAddress2 = _cursor.getString(_cursorIndexOfLocationAddress2);
                }
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
                final double _tmpViewport;
                _tmpViewport = _cursor.getDouble(_cursorIndexOfLocationViewport);
                _tmpLocation = new LocationTable(_tmpAddress1,_tmpAddress2,_tmpLongitude,_tmpLatitude,_tmpViewport);
              }
              _item = new EventTable(_tmpId,_tmpEventUuid,_tmpDate,_tmpCloudId,_tmpCloudInSync,_tmpDeleted,_tmpLocalLastModified,_tmpCloudLastModified,_tmpLocation,_tmpAlert,_tmpAlertDate_1,_tmpNote,_tmpStartTime,_tmpEndTime,_tmpEndDate,_tmpAllDay,_tmpType,_tmpTitle,_tmpRecurrenceRule,_tmpTemplateId);
              final ArrayList<BreakTable> _tmpBreaksCollection = _collectionBreak.get(_cursor.getLong(_cursorIndexOfId));
              final SimpleTemplate _tmpTemplatesCollection;
              final Long _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfTemplateId)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getLong(_cursorIndexOfTemplateId);
              }
              if (_tmpKey_2 != null) {
                _tmpTemplatesCollection = _collectionTemplate.get(_tmpKey_2);
              } else {
                _tmpTemplatesCollection = null;
              }
              // Each recurring event is added with its breaks and its template, or null when the
              // template row is missing.
              _result.add(new EventWithTemplateAndBreaks(_item,_tmpBreaksCollection,_tmpTemplatesCollection));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The pooled query is returned once the read is finished.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Forwards to the interface's default implementation, which receives this object to run its
  // lookup.
  @Override
  public Object findIdByUuidRequired(final String uuid,
      final Continuation<? super Long> $completion) {
    // How a missing id is reported is decided in the default implementation.
    return CalendarDao.DefaultImpls.findIdByUuidRequired(CalendarDao_Impl.this, uuid, $completion);
  }

  // Returns the row id for an eventUuid, or null when no row has it. Deleted rows are included,
  // unlike in the uuid lookups that filter on deleted.
  @Override
  public Object findIdByUuid(final String eventUuid, final Continuation<? super Long> $completion) {
    // There is no deleted filter and no ORDER BY. With duplicate uuids, the first row SQLite
    // returns wins.
    final String _sql = "SELECT id FROM event WHERE eventUuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, eventUuid);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Non-transactional, because it is a single scalar read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // No row gives null.
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // Column 0 is the id. The NULL check keeps a NULL value from being read as 0 by
            // getLong.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // The boxed id, or null, is handed back to the coroutine.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the uuids of events linked to templateId and dated on or after fromDate, so callers
  // can find the rows a template edit may touch.
  @Override
  public Object findEventUuidsAffectedByTemplateChange(final long templateId, final int fromDate,
      final Continuation<? super List<String>> $completion) {
    // Deleted rows are included, and rows with a NULL templateId never match.
    final String _sql = "SELECT eventUuid FROM event WHERE templateId = ? AND date >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, templateId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromDate);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Non-transactional single query, cancellable through the signal.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // One uuid per matched row, in SQLite's order.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after the read.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Deletes every break whose eventId is in eventIds, in one statement and one transaction.
  @Override
  public Object internalDeleteBreaksForEvents(final List<Long> eventIds,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The SQL is built per call, because the number of placeholders follows the list size.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM break WHERE eventId IN (");
        final int _inputSize = eventIds.size();
        // One placeholder per id. For example, ids [4, 9] give IN (?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // A fresh statement is compiled for each call instead of using a shared one, since its SQL
        // text changes with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : eventIds) {
          // A null id is bound as NULL. NULL never equals anything in an IN test, so it deletes
          // nothing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // The transaction begins only after binding, so it covers just the DELETE.
        __db.beginTransaction();
        try {
          // All matching breaks are removed at once. An empty id list removes none.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Lists no converter classes. The converters this class calls are reached through their shared
  // INSTANCE, so none has to be supplied when the database is built.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in _map with the breaks whose eventId equals that list's key. Lists for events
  // without breaks stay empty.
  private void __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(
      @NonNull final LongSparseArray<ArrayList<BreakTable>> _map) {
    // An empty map means no events were read, so the break query is skipped entirely.
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys for one statement: fetch in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Splits the keys into chunks within the bind limit and calls this method again on each
      // chunk. For example, 1500 ids become a 999-id query and a 501-id query.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipbreakAsappZentalinCalendarDataDbBreakTable(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Selects the break columns in a fixed order, so their cursor indices can be hard-coded below.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`breakUuid`,`startTime`,`duration`,`isWorkTime`,`templateId`,`eventId` FROM `break` WHERE `eventId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Only the event ids are parameters, so the argument count equals the number of map keys.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the map's keys in index order, filling the placeholders from 1.
    for (int _mapIndex = 0; _mapIndex < _map.size(); _mapIndex++) {
      final long _item = _map.keyAt(_mapIndex);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // A single-pass read without a cursor copy.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Finds the eventId column by name, because each row must be routed by its eventId to the
      // right list.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "eventId");
      // If the column were absent, the lists would be left as seeded, empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These indices match the SELECT list order: id, breakUuid, startTime, duration, isWorkTime,
      // templateId, eventId.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfBreakUuid = 1;
      final int _cursorIndexOfStartTime = 2;
      final int _cursorIndexOfDuration = 3;
      final int _cursorIndexOfIsWorkTime = 4;
      final int _cursorIndexOfTemplateId = 5;
      final int _cursorIndexOfEventId = 6;
      // Each break row is appended to its event's list in the order SQLite returns it. No ordering
      // is requested.
      while (_cursor.moveToNext()) {
        final Long _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getLong(_itemKeyIndex);
        }
        // A NULL eventId cannot belong to any requested event, so the row is skipped.
        if (_tmpKey != null) {
          // A key missing from the map returns null, and that break is ignored.
          final ArrayList<BreakTable> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final BreakTable _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpBreakUuid;
            _tmpBreakUuid = _cursor.getString(_cursorIndexOfBreakUuid);
            final double _tmpStartTime;
            _tmpStartTime = _cursor.getDouble(_cursorIndexOfStartTime);
            final double _tmpDuration;
            _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
            final boolean _tmpIsWorkTime;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsWorkTime);
            _tmpIsWorkTime = _tmp != 0;
            final Long _tmpTemplateId;
            if (_cursor.isNull(_cursorIndexOfTemplateId)) {
              _tmpTemplateId = null;
            } else {
              _tmpTemplateId = _cursor.getLong(_cursorIndexOfTemplateId);
            }
            final Long _tmpEventId;
            if (_cursor.isNull(_cursorIndexOfEventId)) {
              _tmpEventId = null;
            } else {
              _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            }
            // Builds the break in BreakTable's constructor order, matching the selected columns.
            _item_1 = new BreakTable(_tmpId,_tmpBreakUuid,_tmpStartTime,_tmpDuration,_tmpIsWorkTime,_tmpTemplateId,_tmpEventId);
            // Appends to the shared list already placed in the caller's map, so the caller sees
            // the result without a return value.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed on every path, including the early return.
      _cursor.close();
    }
  }

  // Replaces each null value in _map with the SimpleTemplate whose id is that key. Keys with no
  // template row keep null.
  private void __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(
      @NonNull final LongSparseArray<SimpleTemplate> _map) {
    // No event referenced a template, so the template query is skipped.
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys for one statement: fetch in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Over the bind limit the keys are fetched in chunks. The false flag marks the values as
      // single objects rather than lists.
      RelationUtil.recursiveFetchLongSparseArray(_map, false, (map) -> {
        __fetchRelationshiptemplateAsappZentalinCalendarDataDbSimpleTemplate(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the template columns in a fixed order, with id last at index 6.
    _stringBuilder.append("SELECT `templateUuid`,`title`,`abbreviation`,`color`,`allDay`,`sortOrder`,`id` FROM `template` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _mapIndex = 0; _mapIndex < _map.size(); _mapIndex++) {
      final long _item = _map.keyAt(_mapIndex);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Locates the id column, so each row can be matched back to its map key.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These indices follow the SELECT list: templateUuid, title, abbreviation, color, allDay,
      // sortOrder, id.
      final int _cursorIndexOfTemplateUuid = 0;
      final int _cursorIndexOfTitle = 1;
      final int _cursorIndexOfAbbreviation = 2;
      final int _cursorIndexOfColor = 3;
      final int _cursorIndexOfAllDay = 4;
      final int _cursorIndexOfSortOrder = 5;
      final int _cursorIndexOfId = 6;
      while (_cursor.moveToNext()) {
        // The template id is read as a long and used as the lookup key.
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only ids that were requested are stored, so stray rows cannot add entries.
        if (_map.containsKey(_tmpKey)) {
          final SimpleTemplate _item_1;
          final String _tmpTemplateUuid;
          _tmpTemplateUuid = _cursor.getString(_cursorIndexOfTemplateUuid);
          final String _tmpTitle;
          // title is nullable. abbreviation and color are read without a NULL check.
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpAbbreviation;
          _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
          final String _tmpColor;
          _tmpColor = _cursor.getString(_cursorIndexOfColor);
          final boolean _tmpAllDay;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfAllDay);
          _tmpAllDay = _tmp != 0;
          final int _tmpSortOrder;
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
          // The template's own id is not passed to the constructor; it only serves as the map key.
          _item_1 = new SimpleTemplate(_tmpTemplateUuid,_tmpTitle,_tmpAbbreviation,_tmpColor,_tmpAllDay,_tmpSortOrder);
          // Overwrites the null placeholder. The caller later finds this object through the
          // event's templateId.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
