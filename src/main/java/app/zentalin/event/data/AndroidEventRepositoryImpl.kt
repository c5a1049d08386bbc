/*
 * Reads and writes the Android calendar provider's calendars, event rows, instances, reminders and
 * attendees, and turns provider rows into domain events. Every read goes through readAndroidEvent,
 * which picks columns by the projection passed in, caches column indexes in indexMap and converts
 * provider millis to days and times in updateEventTimes. The day, range and search readers then
 * drop rows whose custom app URI names an event that zentalinEventRepository reports as its own.
 * Writes build ContentValues through updateContentValueStart, updateContentValueEnd and
 * updateContentValueRRuleAfterTimes, called in that order because the last step may null DTEND.
 * Shared state is the calendar cache filled by getCalendars, the visible-calendar list rebuilt by
 * updateVisibleCalendars, and a permission flag that gates every observed flow. setup, run from
 * init, must come before any query because it assigns the content resolver.
 */
package app.zentalin.event.data

import android.accounts.Account
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Instances
import android.provider.CalendarContract.Reminders
import androidx.core.content.ContextCompat
import app.zentalin.R
import app.zentalin.calendar.data.toDomain
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toAndroidEvent
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.eventDuration
import app.zentalin.common.extensions.eventUUIDFromZentalinURL
import app.zentalin.common.extensions.dateByAddingTimeInterval
import app.zentalin.common.extensions.ZENTALIN_URL_PREFIX
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.DurationRFC2445
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.toTimeIntervall
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.event.data.android.AndroidEvent
import app.zentalin.event.data.mappers.toAndroidEvent
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.endDate
import app.zentalin.event.domain.models.EventSource
import app.zentalin.event.domain.models.EventType
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import app.zentalin.shared.data.android.AndroidReminder
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.locationText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.time.temporal.JulianFields
import java.util.Date
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * The constructor's widget argument only reaches setup, which init calls with it. appScope hosts
 * the pro-feature collector that setup starts, so that collection lasts as long as the scope does.
 */
class AndroidEventRepositoryImpl(
    context: Context,
    widget: Boolean,
    private var proFeaturesActive: ProFeaturesActiveUseCase,
    private val zentalinEventRepository: ZentalinEventRepository,
    internal val appScope: CoroutineScope,
    internal val widgetUtil: WidgetUtil,
    private val prefs: Preferences,
) : AndroidEventRepository {

    /**
     * When true, exported Zentalin events are no longer filtered out of the read results.
     */
    var DEBUG_SHOW_EXPORTED_EVENTS = false
        private set
    /**
     * Assigned by setup from the given context, and reading it earlier throws. init calls setup
     * before any other method can run.
     */
    lateinit var contentResolver: ContentResolver
    /**
     * Epoch millis of the last requestSync call, kept only in memory. Zero means no sync has been
     * requested by this instance yet, and shouldSync treats that as due.
     */
    private var lastCalendarSync = 0L
    private var widget = false
    /**
     * Declared before hasPermissionsFlow because that initializer calls checkPermissions, which
     * reads this property. Kotlin runs property initializers in declaration order.
     */
    internal val context = context

    /**
     * Seeded once at construction and rewritten by every updateVisibleCalendars call.
     * androidCalendarFlowUsing switches between a live provider flow and a fixed default based on
     * its value.
     */
    private val hasPermissionsFlow = MutableStateFlow(checkPermissions())
    /**
     * Filled only by getCalendars. readAndroidEvent and defaultEventCalendar look calendars up
     * here, so while it is empty, events carry a calendar that holds just an id.
     */
    private val _allCalendarsCached = MutableStateFlow<List<EventCalendar>>(listOf())
    override val allCalendarsCached: StateFlow<List<EventCalendar>> = _allCalendarsCached.asStateFlow()

    /**
     * All-day values are written and read against this zone, so an all-day date stays the same on
     * devices in any time zone.
     */
    private val UTC: TimeZone = TimeZone.getTimeZone("UTC")
    /**
     * getCalendars finds these columns by name, so their order here has no effect on reading.
     */
    private val CALENDAR_PROJECTION: Array<String> = arrayOf(
        Calendars._ID,  // 0
        Calendars.ACCOUNT_NAME,  // 1
        Calendars.ACCOUNT_TYPE,
        Calendars.CALENDAR_ACCESS_LEVEL,
        Calendars.CALENDAR_DISPLAY_NAME,
        "ownerAccount",
        Calendars.IS_PRIMARY,
        Calendars.CALENDAR_COLOR,
        Calendars.VISIBLE,
    )
    /**
     * Full instance columns used by the day, export and search queries. readAndroidEvent
     * recognises this projection by content and reads EVENT_ID from it, so instances built with it
     * carry the series row id.
     */
    internal val INSTANCE_PROJECTION: Array<String> = arrayOf(
        Instances._ID,  // 0
        Instances.TITLE,  // 1
        Instances.DISPLAY_COLOR,  // 2
        Instances.CALENDAR_ID, // 3
        Instances.ALL_DAY, // 4
        Instances.BEGIN, // 5
        Instances.END, // 6
        Instances.DESCRIPTION, // 7
        Instances.EVENT_LOCATION, // 8
        Instances.HAS_ALARM,  // 9
        Instances.CUSTOM_APP_URI, // 10
        Instances.RRULE,    // 11
        Instances.EVENT_ID  // 12
    )
    /**
     * Used for single event-row lookups. Only rows read with this projection get DTSTART/DTEND,
     * the DURATION fallback, reminders and per-day occurrence resolution in readAndroidEvent.
     */
    private val EVENT_PROJECTION: Array<String> = arrayOf(
        Events._ID,  // 0
        Events.TITLE,  // 1
        Events.DISPLAY_COLOR,  // 2
        Events.CALENDAR_ID,  // 3
        Events.CUSTOM_APP_URI, // 4
        Events.ALL_DAY,  // 5
        Events.DESCRIPTION, // 6
        Events.DTSTART, // 7
        Events.DURATION, // 8
        Events.DTEND,  // 9
        Events.EVENT_LOCATION, // 10
        Events.HAS_ALARM,  // 11
        Events.CALENDAR_COLOR,  // 12
        Events.CALENDAR_ID,  // 13
        Events.RRULE, // 14
        Events.RDATE, // 15
        Events.CALENDAR_DISPLAY_NAME, //16

    )
    /**
     * Lean projection for range reads. It has no EVENT_ID, description, location or RRULE, so
     * readAndroidEvent leaves those fields unset and getIndex resolves those column names to -1.
     */
    private val INSTANCE_PROJECTION_MIN: Array<String> = arrayOf(
        Instances.TITLE,  // 0
        Instances.DISPLAY_COLOR,  // 1
        Instances.BEGIN, // 2
        Instances.END, // 3
        Instances.CALENDAR_ID, // 4
        Instances.ALL_DAY, // 5
        Instances.CUSTOM_APP_URI, // 6
    )

    /**
     * Maps a column name plus a table label to a column index. setup replaces it with a fresh
     * concurrent map, because reads run on IO threads as well as on the caller's thread.
     */
    lateinit var indexMap: MutableMap<String, Int>
    /**
     * Replaced as a whole by updateVisibleCalendars, and left unchanged when calendar permission
     * is missing. It is empty whenever pro features are off.
     */
    private var visibleCalendars = listOf<EventCalendar>()


    /**
     * Runs after every property initializer above, so the projections, flows and context exist
     * when setup queries calendars.
     */
    init {
        setup(context, widget)
    }

    /**
     * Reads every calendar row, maps it to EventCalendar, orders the result by account and display
     * name, and publishes it to the cache. For example, the keys LOCAL_Phone and com.example_me
     * sort with LOCAL first, because the sorted map compares plain strings and uppercase letters
     * sort before lowercase ones.
     */
    override fun getCalendars(): List<EventCalendar> {
        val calendars = mutableListOf<EventCalendar>()
        val cursor = contentResolver.query(Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null)
        try {
            // A null or empty cursor leaves the list empty, and the cache is then overwritten with
            // that empty list.
            if ((cursor != null) && (cursor.count > 0)) {
                while (cursor.moveToNext()) {
                    val calendarDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(Calendars.CALENDAR_DISPLAY_NAME))
                    val calendarColor = cursor.getInt(cursor.getColumnIndexOrThrow(Calendars.CALENDAR_COLOR))
                    val calendarAccessLevel = cursor.getInt(cursor.getColumnIndexOrThrow(Calendars.CALENDAR_ACCESS_LEVEL))
                    val calendarId = cursor.getInt(cursor.getColumnIndexOrThrow(Calendars._ID))
                    // IS_PRIMARY is looked up without throwing, so a provider lacking that column
                    // marks every calendar as not primary.
                    val isPrimary = cursor.getColumnIndex(Calendars.IS_PRIMARY).let {
                        if (it >= 0) cursor.getInt(it) == 1 else false
                    }
                    val visible = cursor.getInt(cursor.getColumnIndexOrThrow(Calendars.VISIBLE)) == 1
                    // Access levels below 500 are treated as read-only, and defaultEventCalendar
                    // never returns such a calendar.
                    val readOnly = calendarAccessLevel < 500
                    val idString: String? = calendarId.toString()

                    // Null account names and types get fallbacks, so the grouping key below is
                    // always built from non-null parts.
                    val accountName = cursor.getString(cursor.getColumnIndexOrThrow(Calendars.ACCOUNT_NAME)) ?: context.getString(R.string.calendar_menu_my_calendar_title)
                    val accountType = cursor.getString(cursor.getColumnIndexOrThrow(Calendars.ACCOUNT_TYPE)) ?: "LOCAL"

                    val calendar = EventCalendar(
                        id = idString!!,
                        name = calendarDisplayName,
                        accountName = accountName,
                        accountType = accountType,
                        color = calendarColor,
                        readOnly = readOnly,
                        nativeSelected = visible,
                        primary = isPrimary,
                    )
                    calendars.add(calendar)
                }
            }
            // Only the three exception types below are caught. Calendars read before a failure
            // still go through sorting and are cached.
            cursor?.close()
        } catch (e: AssertionError) {
            Log.e("error during calendar request", e)
        } catch (e: IllegalArgumentException) {
            Log.e("error during calendar request", e)
        } catch (e: NullPointerException) {
            Log.e("error during calendar request", e)
        }

        // Groups calendars per account key, and the sorted map orders the groups by that key
        // string.
        val calendarsPerAccount = sortedMapOf<String, MutableList<EventCalendar>>()
        calendars.forEach { calendar ->
            val key = "${calendar.accountType}_${calendar.accountName}"
            calendarsPerAccount.getOrPut(key) { mutableListOf() }.add(calendar)
            // Within one group, the type and account name are equal, so the list ends up ordered
            // by display name. Re-sorting after each add gives the same order as a single sort at
            // the end.
            calendarsPerAccount[key]?.sortWith(compareBy({ it.accountType }, { it.accountName }, { it.name }))
        }
        val sortedCalendars = mutableListOf<EventCalendar>()
        for (accountKey in calendarsPerAccount.keys) {
            sortedCalendars.addAll(calendarsPerAccount[accountKey]!!)
        }
        // Every call republishes the list, so collectors of allCalendarsCached see each reload.
        _allCalendarsCached.value = sortedCalendars
        return sortedCalendars
    }


    /**
     * Turns a suspend producer into a flow that re-runs the producer whenever the Instances
     * content URI reports a change, and that emits defaultValue instead while permissions are
     * missing. When the permission flag turns false, flatMapLatest cancels the provider flow,
     * which runs awaitClose and unregisters the observer. A later true value registers a fresh
     * observer and, when emitInitial is set, emits at once.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> androidCalendarFlowUsing(emitInitial: Boolean, defaultValue: T, producer: suspend () -> T): Flow<T>{
        val contentFlow = callbackFlow<T> {
            // onChange is delivered on the main looper. Each change launches a coroutine in the
            // flow's producer scope, so the producer runs there rather than inside the callback.
            val observer: ContentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {
                    launch {
                        // trySend does not suspend. If the channel buffer is full, the value is
                        // dropped instead of waiting.
                        trySend(producer())
                    }
                }
            }

            // notifyForDescendants is false, so only notifications for this exact URI reach the
            // observer.
            contentResolver.registerContentObserver(Instances.CONTENT_URI, false, observer)
            if (emitInitial) {
                trySend(producer())
            }
            // Unregistering here ties the observer's lifetime to the collection: cancelling the
            // collector, or a permission switch, removes it.
            awaitClose {
                contentResolver.unregisterContentObserver(observer)
            }
        }
        return hasPermissionsFlow.flatMapLatest { hasPermissions ->
            if (hasPermissions) contentFlow else flowOf(defaultValue)
        }
    }

    /**
     * Must run before any query: it assigns the resolver, resets the index cache and loads the
     * visible calendars. Each call also registers another broadcast receiver and starts another
     * pro-feature collector.
     */
    fun setup(context: Context, widget: Boolean) {
        this.widget = widget
        this.contentResolver = context.contentResolver
        // A fresh map drops all cached column indexes.
        indexMap = ConcurrentHashMap()
        updateVisibleCalendars()

        // Rebuilds the visible calendars whenever the app broadcasts that the active calendar
        // selection changed.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                updateVisibleCalendars()
            }
        }, IntentFilter(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED), ContextCompat.RECEIVER_EXPORTED)

        appScope.launch(Dispatchers.IO) {
            // distinctUntilChanged followed by drop(1) skips the value present at subscription,
            // which updateVisibleCalendars above already used, and reacts only to later changes.
            proFeaturesActive.observe().distinctUntilChanged().drop(1).collect {
                updateVisibleCalendars()
            }
        }
    }

    /**
     * Recomputes visibleCalendars from the active calendar ids in preferences, keeping only ids
     * that match a current provider calendar; ids with no matching calendar are ignored. Without
     * permission, the old list stays while the flag below is still updated.
     */
    fun updateVisibleCalendars() {
        val hasPermissions = checkPermissions()
        if (hasPermissions){
            if (proFeaturesActive.get()) {
                val visibleCalendars = mutableListOf<EventCalendar>()
                val calendarActiveIds = Preferences.get(context).calendarActiveIds
                // With no active ids, the provider is not queried and the list becomes empty.
                if (calendarActiveIds.size > 0) {
                    getCalendars().forEach {
                        if (calendarActiveIds.contains(it.id)) {
                            visibleCalendars.add(it)
                        }
                    }
                }
                this.visibleCalendars = visibleCalendars
            } else {
                this.visibleCalendars = emptyList()
            }
        }
        // Set last, so observers restart their queries only after visibleCalendars holds the new
        // selection.
        hasPermissionsFlow.value = hasPermissions
    }

    /**
     * Asks the platform to run a manual sync of the calendar authority for each account. The
     * extras let the sync go ahead even when it would delete many rows. The request is
     * asynchronous, and the timestamp is stamped even when the set is empty.
     */
    override fun requestSync(accounts: Set<Account>) {

        accounts.forEach { account ->
            Log.d("AndroidEventRepositoryImpl request export sync for ${account.name} of type ${account.type}")
            val settingsBundle = Bundle().apply {
                putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
                putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true)
            }
            ContentResolver.requestSync(account, CalendarContract.AUTHORITY, settingsBundle)
        }
        lastCalendarSync = System.currentTimeMillis()
    }

    /**
     * Lists the accounts that own at least one calendar. The provider returns one row per
     * calendar, so an account with three calendars appears three times until the name:type key
     * below keeps only its first occurrence.
     */
    private fun getAllCalendarAccounts(): List<Account> {
        val projection = arrayOf(
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        )

        val accounts = mutableListOf<Account>()

        try {
            contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null)
                ?.use { cursor ->
                    while (cursor.moveToNext()) {
                        val accountName = cursor.getString(0)
                        val accountType = cursor.getString(1)
                        val calendarId = cursor.getLong(2)
                        val calendarName = cursor.getString(3)

                        // Rows with a null account name or type are skipped, because Account needs
                        // both values.
                        if (accountName != null && accountType != null) {
                            accounts.add(Account(accountName, accountType))
                        }
                    }
                }
        } catch (e: SecurityException) {
            // Any accounts collected before the exception are still deduplicated and returned.
            Log.e("AndroidEventRepositoryImpl calendar sync permission denied", e)
        }

        val seenAccounts = mutableSetOf<String>()
        val uniqueAccounts = mutableListOf<Account>()

        accounts.forEach { account ->
            val key = "${account.name}:${account.type}"
            if (seenAccounts.add(key)) {
                uniqueAccounts.add(account)
            }
        }

        return uniqueAccounts
    }

    /**
     * Requests a sync only when calendar permission is granted, pro features are active and the
     * last request was long enough ago. The checks run in that order, so shouldSync is consulted
     * only when the first two pass.
     */
    override fun refresh() {
        if (checkPermissions() && proFeaturesActive.get() && shouldSync()) {
            requestSync(getAllCalendarAccounts().toSet())
        }
    }

    /**
     * Example: if the last sync was 600000 ms ago, the method logs 600 seconds and returns false.
     * At exactly 900000 ms it still returns false, and one millisecond later it returns true. A
     * zero timestamp always returns true.
     */
    private fun shouldSync(): Boolean {
        val now = System.currentTimeMillis()
        val diff = now - lastCalendarSync
        // at most one sync every 15 minutes
        if (lastCalendarSync != 0L && diff <= 900000L) {
            Log.d("AndroidEventRepositoryImpl skip sync, last sync was ${diff / 1000L} seconds ago")
            return false
        }
        return true
    }

    /**
     * Returns false at the first permission that is not granted, and true only when every
     * permission is granted.
     */
    override fun checkPermissions(): Boolean {
        for (permission in androidCalendarPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Cached column lookup keyed by column name plus table label, so the same column gets a
     * separate entry for each projection. A cached index is reused unless it is larger than the
     * cursor's row count minus one. In that case, or when nothing is cached, getColumnIndex runs
     * and its result, -1 included, is stored. Example: a cached 5 on a cursor with 3 rows is
     * looked up again.
     */
    fun getIndex(cursor: Cursor, columnName: String, tableName: String): Int {
        val index = indexMap[columnName + tableName]
        if ((index == null) || (cursor.count - 1) < index) {
            return cursor.getColumnIndex(columnName).also { indexMap[columnName + tableName] = it }
        }
        return index
    }

    /**
     * Returns null when the column is absent from the cursor.
     */
    fun getString(cursor: Cursor, columnName: String, tableName: String): String? {
        val index = getIndex(cursor, columnName, tableName)
        if (index == -1) {
            return null
        }
        return cursor.getString(index)
    }

    /**
     * The default covers both an absent column and a SQL NULL value.
     */
    fun getString(cursor: Cursor, columnName: String, tableName: String, default: String): String {
        val index = getIndex(cursor, columnName, tableName)
        if (index == -1) {
            return default
        }
        return cursor.getString(index) ?: default
    }

    /**
     * An absent column reads as 0.
     */
    fun getInt(cursor: Cursor, columnName: String, tableName: String): Int {
        val index = getIndex(cursor, columnName, tableName)
        if (index == -1) {
            return 0
        }
        return cursor.getInt(index)
    }

    fun getLong(cursor: Cursor, columnName: String, tableName: String): Long {
        val index = getIndex(cursor, columnName, tableName)
        if (index == -1) {
            return 0
        }
        return cursor.getLong(index)
    }

    /**
     * True only when the stored integer is exactly 1. An absent column gives false.
     */
    fun getBoolean(cursor: Cursor, columnName: String, tableName: String): Boolean {
        val index = getIndex(cursor, columnName, tableName)
        if (index == -1) {
            return false
        }
        return cursor.getInt(index) == 1
    }

    /**
     * Parses each visible calendar id into an Int. These ids come from getCalendars, which builds
     * them from integer row ids. The linked set keeps the visibleCalendars order and drops
     * repeats.
     */
    override fun visibleCalendarIds(): Set<Int>{
        val ids = linkedSetOf<Int>()
        visibleCalendars.forEach {
            ids.add(Integer.parseInt(it.id))
        }
        return ids
    }

    /**
     * Moves the work to the IO dispatcher. The task's run() is called directly, so it executes on
     * whichever thread this withContext uses.
     */
    override suspend fun updateNotifications(entry: app.zentalin.event.domain.models.Event, notifications: List<Notification>) {
        withContext(Dispatchers.IO){
            updateNotificationsInternal(entry, notifications)
        }
    }

    private fun updateNotificationsInternal(entry: app.zentalin.event.domain.models.Event, notifications: List<Notification>) {
        UpdateNotificationsTask(this, entry, notifications).run()
    }

    /**
     * False without permission or when no calendar is selected, which also covers pro features
     * being off.
     */
    fun hasVisibleCalendars() = checkPermissions() && visibleCalendars.size > 0

    /**
     * Returns the instances on one day from the visible calendars, without events that Zentalin
     * exported. It returns an empty list when there is no permission or no visible calendar.
     */
    override suspend fun findEventsForDay(day: CalendarDay): List<Event> {
        if (hasVisibleCalendars().not()) {
            return listOf()
        }
        val start = System.currentTimeMillis()
        val startDay = day.calendarDayByAdding(1)
        // CONTENT_BY_DAY_URI takes Julian day numbers, which LocalDate yields through
        // JulianFields.
        val startLong = LocalDate.of(day.year, day.month, day.number).getLong(JulianFields.JULIAN_DAY)
        val endLong = LocalDate.of(startDay.year, startDay.month, startDay.number).getLong(JulianFields.JULIAN_DAY)
        val builder = Instances.CONTENT_BY_DAY_URI.buildUpon()
        // Both bounds are the same Julian day, so the provider returns the instances that touch
        // this single day.
        ContentUris.appendId(builder, startLong)
        ContentUris.appendId(builder, startLong)
        // hasVisibleCalendars guarantees at least one id, so the IN list is never empty here.
        val EVENT_SELECTION = "(deleted != 1) AND (calendar_id IN (${visibleCalendarIds().joinToString(",")}))"
        val cursor: Cursor? = context.contentResolver.query(builder.build(), INSTANCE_PROJECTION, EVENT_SELECTION, null, null)
        val events = mutableListOf<AndroidEvent>()
        val zentalinIdsForDay = mutableListOf<String>()
        if ((cursor != null) && (cursor.count > 0) && cursor.moveToFirst()) {
            val defaultTimezone: ZoneId = ZoneId.systemDefault()
            do {
                // With INSTANCE_PROJECTION, readAndroidEvent takes its instance branch, which
                // never returns null and ignores the day argument.
                val event = readAndroidEvent(cursor, INSTANCE_PROJECTION, defaultTimezone, day)
                if (event != null) {
                    val id = eventUUIDFromZentalinURL(event.zentalinURL)
                    // Collects the uuids carried in custom app URIs. With the debug flag set
                    // nothing is collected, so nothing is filtered later.
                    if ((DEBUG_SHOW_EXPORTED_EVENTS == false) && (id != null)) {
                        zentalinIdsForDay.add(id)
                    }
                    // Keeps only instances whose computed end day is on or after the requested
                    // day. updateEventTimes can move an end at midnight to the previous day, and
                    // this check catches that case.
                    if (event.endDay.toDateInt() >= day.toDateInt()) {
                        events.add(event)
                    }
                }
            } while (cursor.moveToNext())
        }
        cursor?.close()
        // Blocks the current thread until the repository reports which of the collected uuids it
        // holds. Matching ignores case.
        val exportedEventIds = runBlocking {
            zentalinEventRepository.findEventUuidsForUuidsIgnoringCase(zentalinIdsForDay)
        }
        // Lowercasing both sides makes the membership test below case-insensitive.
        val allEventIdsForDayZentalin = exportedEventIds.map { it.lowercase() }
        val filteredEvents = events.filter {
            !allEventIdsForDayZentalin.contains(eventUUIDFromZentalinURL(it.zentalinURL)?.lowercase().let { it ?: "" })
        }
        return filteredEvents.map { it.toDomain() }
    }

    /**
     * Reads every instance in the inclusive Julian day range with the lean projection, and files
     * each event under every integer date from its clipped start to its clipped end. Integers that
     * do not form a valid CalendarDay are skipped. Without permission it returns an empty map.
     */
    private fun findEventsInRange(start: CalendarDay, end: CalendarDay, selection: String): Map<Int, List<Event>>{
        val startTime = System.currentTimeMillis()
        val eventsByDay = mutableMapOf<Int, MutableList<AndroidEvent>>()

        if (!checkPermissions()) {
            return eventsByDay.mapValues { it.value.map { it.toDomain() } }
        }

        val startDayLong = LocalDate.of(start.year, start.month, start.number).getLong(JulianFields.JULIAN_DAY)
        val endDayLong = LocalDate.of(end.year, end.month, end.number).getLong(JulianFields.JULIAN_DAY)
        val builder = Instances.CONTENT_BY_DAY_URI.buildUpon()
        ContentUris.appendId(builder, startDayLong)
        ContentUris.appendId(builder, endDayLong)

        val cursor: Cursor? = context.contentResolver.query(builder.build(), INSTANCE_PROJECTION_MIN, selection, null, null)

        val allZentalinIdsForRange = mutableListOf<String>()
        if ((cursor != null) && (cursor.count > 0)) {
            if (cursor.moveToFirst()) {
                val defaultTimezone: ZoneId = ZoneId.systemDefault()
                do {
                    // With the lean projection and no source day, readAndroidEvent takes the
                    // instance branch, which never returns null, so the assertion holds.
                    val event = readAndroidEvent(cursor, INSTANCE_PROJECTION_MIN, defaultTimezone, null)!!
                    val eventZentalinEventId = eventUUIDFromZentalinURL(event.zentalinURL)
                    if ((!DEBUG_SHOW_EXPORTED_EVENTS) && (eventZentalinEventId != null)) {
                        allZentalinIdsForRange.add(eventZentalinEventId)
                    }
                    // Clips the event to the requested range: an event starting before start is
                    // filed from start, and one ending after end stops at end.
                    var startDay = event.startDay
                    if (start.toDateInt() > event.startDay.toDateInt()) {
                        startDay = start
                    }
                    var endDay = event.endDay
                    if (end.toDateInt() < endDay.toDateInt()) {
                        endDay = end
                    }
                    // Example: a clipped start and end that are equal give days 0 and one entry.
                    // An event that ends before the range start gives a negative count and is
                    // filed nowhere.
                    val days = endDay.toDateInt() - startDay.toDateInt()
                    if (days >= 0) {
                        for (dayInt in 0..days) {
                            val dateInt = startDay.toDateInt() + dayInt
                            // Stepping the integer date can produce values that are not real days,
                            // and this check skips them.
                            if (CalendarDay(dateInt).hasValidFieldsSet()) {
                                eventsByDay.getOrPut(dateInt) { mutableListOf() }.add(event)
                            }
                        }
                    }
                } while (cursor.moveToNext())
            }
        }
        cursor?.close()

        // Events whose custom app URI carries a uuid known to the Zentalin repository are
        // hidden, so exported shifts do not appear twice. Matching ignores case.
        val exportedEventIds = runBlocking {
            zentalinEventRepository.findEventUuidsForUuidsIgnoringCase(allZentalinIdsForRange)
        }
        val allEventIdsForDayZentalin = exportedEventIds.map { it.lowercase() }

        // Filtering is applied per day, so an exported event disappears from every day it was
        // filed under.
        val filteredEventsByDay = mutableMapOf<Int, MutableList<AndroidEvent>>()
        eventsByDay.forEach { (day, events) ->
            val filteredEvents = events.filter {
                !allEventIdsForDayZentalin.contains(eventUUIDFromZentalinURL(it.zentalinURL)?.lowercase().let { it ?: "" })
            }
            filteredEventsByDay[day] = filteredEvents.toMutableList()
        }

        return filteredEventsByDay.mapValues { it.value.map { it.toDomain() } }
    }

    /**
     * Returns at most limit events and stops early when the coroutine is cancelled. Results are
     * deduplicated by uuid. For instance rows the uuid comes from EVENT_ID, so later occurrences
     * of a series that already matched are not added again. Events that Zentalin itself exported
     * are removed at the end.
     */
    override suspend fun findMatchingEventsInRange(
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
        calendarIds: Set<Int>?,
        limit: Int,
        matching: (Event) -> Boolean
    ): List<Event> = withContext(Dispatchers.IO) {
        // canSearch requires pro features when ids are null, but not for an explicit non-empty
        // set.
        if (!canSearch(calendarIds)) return@withContext emptyList()
        // Loads the calendar cache when it is empty, so readAndroidEvent attaches real calendars
        // with their read-only flags.
        if (allCalendarsCached.value.isEmpty()) {
            getCalendars()
        }
        // Null ids search all calendars, filtered only on the deleted flag.
        val selection = if (calendarIds == null) {
            "deleted != 1"
        } else {
            "(deleted != 1) AND (calendar_id IN (${calendarIds.joinToString(",")}))"
        }

        val matchingEvents = mutableListOf<Event>()
        val seenKeys = linkedSetOf<String>()
        val defaultTimezone: ZoneId = ZoneId.systemDefault()

        try {
            // The windows spread outwards from today, so matches near today are found first and
            // the limit can stop the search before the far past or future is queried.
            val windows = searchWindows(rangeStartDay, rangeEndDay)

            for ((windowStart, windowEnd) in windows) {
                // Cancellation and the limit are checked between windows as well as for each row.
                if (!isActive || matchingEvents.size >= limit) break
                // A null cursor skips just this window. Rows inside a window come in ascending
                // begin order.
                val cursor = context.contentResolver.query(
                    instancesUri(windowStart, windowEnd),
                    INSTANCE_PROJECTION,
                    selection,
                    null,
                    "${Instances.BEGIN} ASC"
                ) ?: continue

                cursor.use {
                    while (isActive && matchingEvents.size < limit && it.moveToNext()) {
                        val event = readAndroidEvent(it, INSTANCE_PROJECTION, defaultTimezone, null)?.toDomain() ?: continue
                        if (!matching(event)) continue
                        // seenKeys keeps insertion order, and only the first match for each uuid
                        // is added.
                        if (seenKeys.add(event.uuid)) {
                            matchingEvents.add(event)
                        }
                    }
                }
            }
        } catch (e: SecurityException) {
            // Losing permission mid-search discards any matches already found.
            Log.e(e)
            return@withContext emptyList()
        }

        // The limit is applied before exported events are removed below, so the result can hold
        // fewer than limit events even when more matches exist.
        val zentalinIds = if (DEBUG_SHOW_EXPORTED_EVENTS) {
            emptyList()
        } else {
            matchingEvents
                .mapNotNull { eventUUIDFromZentalinURL(it.zentalinURL) }
                .distinct()
        }
        // Suspends for the lookup. With the debug flag set, the empty id list means nothing
        // matches and nothing is removed.
        val exportedIds = zentalinEventRepository.findEventUuidsForUuidsIgnoringCase(zentalinIds)
            .map { it.lowercase() }
            .toSet()
        matchingEvents.filterNot { eventUUIDFromZentalinURL(it.zentalinURL).orEmpty().lowercase() in exportedIds }
    }

    /**
     * In Kotlin, && binds tighter than ||. Examples: null ids with pro active gives true, and null
     * ids without pro gives false. An empty set gives false, while a set such as {3} gives true
     * whether or not pro is active. Without permission the result is always false.
     */
    internal fun canSearch(calendarIds: Set<Int>?): Boolean {
        return checkPermissions() && (calendarIds == null && proFeaturesActive.get() || calendarIds.isNullOrEmpty().not())
    }

    override suspend fun findOccurrences(
        eventUuids: List<String>,
        calendarIds: Set<Int>?,
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay
    ): List<Event> = withContext(Dispatchers.IO) {
        // Runs on IO and passes OccurrenceFinder this repository and the coroutine scope of
        // withContext.
        return@withContext OccurrenceFinder(eventUuids, this@AndroidEventRepositoryImpl, calendarIds, rangeStartDay, rangeEndDay).find(this)
    }

    private fun findOccurrencesInternal(
        eventUuids: List<String>,
        calendarIds: Set<Int>,
        rangeStartDay: CalendarDay,
        rangeEndDay: CalendarDay,
    ): List<Event> {
        return emptyList()
    }

    /**
     * Builds a by-day instances URI whose two Julian day bounds, from start's day to end's day,
     * are both inclusive.
     */
    internal fun instancesUri(start: CalendarDay, end: CalendarDay): Uri {
        val startLong = LocalDate.of(start.year, start.month, start.number).getLong(JulianFields.JULIAN_DAY)
        val endLong = LocalDate.of(end.year, end.month, end.number).getLong(JulianFields.JULIAN_DAY)
        val builder = Instances.CONTENT_BY_DAY_URI.buildUpon()
        ContentUris.appendId(builder, startLong)
        ContentUris.appendId(builder, endLong)
        return builder.build()
    }

    // Windows start at today and grow outwards in both directions, alternating past and future.
    private fun searchWindows(start: CalendarDay, end: CalendarDay): List<Pair<CalendarDay, CalendarDay>> {
        // Example with today D, start D-100 and end D+50: the backward windows are D-30..D-1,
        // D-90..D-31 and D-100..D-91, and the forward windows are D..D+29 and D+30..D+49. The
        // result interleaves them as back, forward, back, forward, back. The window length doubles
        // from 30 days at each step and is capped at 1460.
        val today = CalendarDay(LocalDate.now())

        val backwardWindows = mutableListOf<Pair<CalendarDay, CalendarDay>>()
        var currentStart = today
        var windowLengthDays = 30
        // A start on or after today produces no backward windows.
        while (currentStart.toDateInt() > start.toDateInt()) {
            val candidateStart = currentStart.calendarDayByAdding(-windowLengthDays)
            val windowStart = candidateStart.takeIf { it.toDateInt() > start.toDateInt() } ?: start
            backwardWindows.add(windowStart to currentStart.calendarDayByAdding(-1))
            currentStart = windowStart
            windowLengthDays = minOf(windowLengthDays * 2, 365 * 4)
        }

        val forwardWindows = mutableListOf<Pair<CalendarDay, CalendarDay>>()
        currentStart = today
        windowLengthDays = 30
        // Each forward window ends the day before the next one starts, so the windows do not
        // overlap.
        while (currentStart.toDateInt() < end.toDateInt()) {
            val candidateEnd = currentStart.calendarDayByAdding(windowLengthDays)
            val windowEnd = candidateEnd.takeIf { it.toDateInt() < end.toDateInt() } ?: end
            forwardWindows.add(currentStart to windowEnd.calendarDayByAdding(-1))
            currentStart = windowEnd
            windowLengthDays = minOf(windowLengthDays * 2, 365 * 4)
        }

        // When one side has more windows, its extra windows follow once the shorter side runs out.
        return buildList {
            for (i in 0 until maxOf(backwardWindows.size, forwardWindows.size)) {
                backwardWindows.getOrNull(i)?.let(::add)
                forwardWindows.getOrNull(i)?.let(::add)
            }
        }
    }

    /**
     * Looks up the instance of the given event row on one day. Returns the first instance the
     * provider lists, or null when the series has none that day.
     */
    fun findInstanceForReocurringEvent(eventId: Long, day: CalendarDay): AndroidEvent? {
        val startLong = LocalDate.of(day.year, day.month, day.number).getLong(JulianFields.JULIAN_DAY)
        val builder = Instances.CONTENT_BY_DAY_URI.buildUpon()
        ContentUris.appendId(builder, startLong)
        ContentUris.appendId(builder, startLong)
        val EVENT_SELECTION = "(event_id = ?)"
        val cursor = context.contentResolver.query(builder.build(), INSTANCE_PROJECTION, EVENT_SELECTION, arrayOf(eventId.toString()), null)
        val aEvent: AndroidEvent? = if ((cursor != null) && (cursor.count > 0) && cursor.moveToFirst()) {
            val defaultTimezone: ZoneId = ZoneId.systemDefault()
            readAndroidEvent(cursor, INSTANCE_PROJECTION, defaultTimezone, day)
        } else {
            null
        }
        cursor?.close()
        return aEvent
    }

    /**
     * Seconds of the interval are dropped; only the hour and minute reach the LocalDateTime.
     */
    fun localDateTime(day: CalendarDay, time: TimeInterval): LocalDateTime {
        return LocalDateTime.of(day.year, day.month, day.number,
            time.getHourComponent(),
            time.getMinuteComponent())
    }


    /**
     * An Android event is copied as a row into the target calendar. Attendees are kept only when
     * the account stays the same. A Zentalin event is built from its domain fields, and its
     * reminders are inserted against the new row id. In both cases the target calendar becomes the
     * default for new Android events.
     */
    override suspend fun createEventFromForeignEvent(event: app.zentalin.event.domain.models.Event, targetCalendar: Calendar): app.zentalin.event.domain.models.Event {
        val targetCalendarId = targetCalendar.calendarId.value
        return when (event.eventSource) {
            EventSource.AndroidCalendar -> {

                val allCalendars = getCalendars()
                // first() throws when the source or target calendar is not among the current
                // calendars.
                val selectedCalendar = allCalendars.filter { it.id == event.calendar.calendarId.value }.first()
                val newCalendar = allCalendars.filter { it.id == targetCalendarId }.first()
                // Compares accounts rather than calendar ids, so moving between two calendars of
                // one account keeps attendees.
                val calendarHasChanged = newCalendar.accountName != selectedCalendar.accountName || newCalendar.accountType != selectedCalendar.accountType

                // For Android events, the uuid is the provider row id, so it must parse as a Long.
                val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
                var result: app.zentalin.event.domain.models.Event? = null
                val cursor: Cursor? = context.contentResolver.query(uri, null, "(deleted != 1 )", null, null)
                if (cursor != null) {
                    if ((cursor.count > 0) && cursor.moveToFirst()) {
                        // The copy is inserted into the target calendar, and the source row is
                        // left in place.
                        val eventId = copyEventToCalendar(cursor, targetCalendarId, calendarHasChanged);
                        result = findEventByUuid(eventId.toString(), null, event.startDay);
                    }
                }
                cursor?.close()
                prefs.setDefaultAndroidEventCalendar(targetCalendar.calendarId.value)
                prefs.setDefaultZentalinEventCalendar(null)
                // Throws when the source row was not found or is marked deleted.
                result!!
            }
            EventSource.Zentalin -> {

                val values = ContentValues()
                val endDay = event.endDate(null)
                values.put(Events.TITLE, event.title)
                values.put(Events.CALENDAR_ID, targetCalendarId)
                values.put(Events.DESCRIPTION, event.note)
                val nativeEvent = event.toAndroidEvent()
                nativeEvent.id = ""

                val timezone = TimeZone.getDefault()
                // Writes the start, end, time zone, all-day flag and recurrence fields from the
                // converted event, in the device's default zone.
                updateContentValueTimes(values, nativeEvent, timezone)

                val location = event.location
                if (location != null) {
                    values.put(Events.EVENT_LOCATION, location.locationText())
                }
                val uri = contentResolver.insert(Events.CONTENT_URI, values)!!
                // The last path segment of the returned URI is the new row id, which is used to
                // attach the reminders.
                val eventId = uri.getLastPathSegment()
                for (reminder in nativeEvent.reminders) {
                    val reminderValues = ContentValues()
                    reminderValues.put(CalendarContract.Reminders.MINUTES, reminder.minutes)
                    reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId)
                    val uri = contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues)
                    Log.d(uri.toString());
                }
                // Read back by row id, so the caller receives the event as the provider stored it.
                val createdEvent = findEventByUuid(eventId.toString(), null, event.startDay)!!

                prefs.setDefaultAndroidEventCalendar(targetCalendar.calendarId.value)
                prefs.setDefaultZentalinEventCalendar(null)
                return createdEvent
            }
        }
    }

    /**
     * Finds the exported copy by CUSTOM_APP_URI, the prefix followed by the Zentalin uuid. The
     * "none" export calendar placeholder is removed from the id list, and the first row wins.
     */
    override fun findEventByZentalinId(zentalinUUID: String, calendarIds: List<String>): AndroidEvent? {
        val start = System.currentTimeMillis()
        // Calendar ids are joined unquoted into the IN list, so they must be numeric.
        val calendarIdSelector = calendarIds.filter{it != Constants.EXPORT_NONE_CALENDAR_ID}.joinToString(",")
        val selection = "(${Events.DELETED} != 1) AND (${Events.CUSTOM_APP_URI} = ?) AND (${Events.CALENDAR_ID} IN ($calendarIdSelector))"
        val selectionArgs = arrayOf(ZENTALIN_URL_PREFIX + zentalinUUID)

        val uri = Events.CONTENT_URI
        val FIELDS = EVENT_PROJECTION

        val cursor: Cursor? = context.contentResolver.query(uri, FIELDS, selection, selectionArgs, null)
        var calendarEvent: AndroidEvent? = null
        if (cursor != null) {
            if ((cursor.count > 0) && cursor.moveToFirst()) {
                val defaultTimezone: ZoneId = ZoneId.systemDefault()
                // Only the first matching row is read when several copies exist.
                calendarEvent = readAndroidEvent(cursor, FIELDS, defaultTimezone, null)
            }
        }
        cursor?.close()
        val ms = (System.currentTimeMillis() - start)
        Log.d("findEventByUuid query time $ms in main thread " + (Looper.myLooper() == Looper.getMainLooper()))

        return calendarEvent
    }

    /**
     * Returns every instance in the listed calendars on the Julian day of startDate and on the day
     * one minute later, not only the instances that begin at startDate. Example: at 23:59 the
     * minute later falls on the next day, so two days are covered. At any earlier minute both
     * bounds are the same day.
     */
    override fun findExportEventsAt(startDate: Date, calendarIds: List<String>): List<AndroidEvent> {
        val result = mutableListOf<AndroidEvent>()
        val startTime = LocalDateTime.ofInstant(startDate.toInstant(), ZoneId.systemDefault())
        val endTime = LocalDateTime.ofInstant(startDate.dateByAddingTimeInterval(TimeInterval().addMinutes(1)).toInstant(), ZoneId.systemDefault())
        val startLong = startTime.getLong(JulianFields.JULIAN_DAY)
        val endLong = endTime.getLong(JulianFields.JULIAN_DAY)
        val calendarIdSelector = calendarIds.filter{it != Constants.EXPORT_NONE_CALENDAR_ID}.joinToString(",")
        val EVENT_SELECTION = "(${Events.DELETED} != 1) AND (${Events.CALENDAR_ID} IN ($calendarIdSelector))"
        val builder = Instances.CONTENT_BY_DAY_URI.buildUpon()
        ContentUris.appendId(builder, startLong)
        ContentUris.appendId(builder, endLong)
        val cursor: Cursor? = context.contentResolver.query(builder.build(), INSTANCE_PROJECTION, EVENT_SELECTION, null, null)

        if ((cursor != null) && (cursor.count > 0) && cursor.moveToFirst()) {
            val defaultTimezone: ZoneId = ZoneId.systemDefault()
            do {
                val calendarEvent = readAndroidEvent(cursor, INSTANCE_PROJECTION, defaultTimezone, null)
                if (calendarEvent != null) {
                    result.add(calendarEvent)
                }
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return result
    }

    /**
     * Rewrites the times of the row behind event.uuid. Example: 09:00 to 10:30 on one day gives
     * 5400 seconds. When the event recurs, DTEND is then nulled and DURATION is written from those
     * seconds.
     */
    override suspend fun updateStartEnd(event: app.zentalin.event.domain.models.Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay) {
        val contentValues = ContentValues()
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
        val startDateLocal: LocalDateTime = updateContentValueStart(contentValues, startTime.toTimeIntervall(), startDay, event.allDay, TimeZone.getDefault())
        val endDateLocal: LocalDateTime = updateContentValueEnd(contentValues, endTime.toTimeIntervall(), endDay, event.allDay, TimeZone.getDefault())
        val duration = (ChronoUnit.SECONDS.between(startDateLocal, endDateLocal))
        // Must follow the end step, so that its null DTEND for recurring rows replaces the value
        // written above.
        updateContentValueRRuleAfterTimes(contentValues, event.recurrenceRule, TimeInterval().addSeconds(duration.toInt()))
        contentResolver.update(uri, contentValues, null, null)
    }

    /**
     * Writes all time fields along with the rule. A provider row with an RRULE needs DURATION
     * instead of DTEND, and the rule step decides which of the two is kept.
     */
    override suspend fun updateRecurrenceRule(entry: app.zentalin.event.domain.models.Event, rrule: String?) {
        val contentValues = ContentValues()

        val startDateLocal: LocalDateTime = updateContentValueStart(contentValues, entry.startTime.toTimeIntervall(), entry.startDay, entry.allDay, TimeZone.getDefault())
        updateContentValueEnd(contentValues, entry.endTime.toTimeIntervall(), entry.endDay, entry.allDay, TimeZone.getDefault())
        updateContentValueRRuleAfterTimes(contentValues, rrule, entry.eventDuration())

        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, entry.uuid.toLong())
        contentResolver.update(uri, contentValues, null, null)
    }

    /**
     * A null note clears the description column.
     */
    override suspend fun updateNote(event: app.zentalin.event.domain.models.Event, note: String?) {
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
        val contentValues = ContentValues()
        contentValues.put(Events.DESCRIPTION, note)
        contentResolver.update(uri, contentValues, null, null)

    }

    /**
     * Switching to timed sets the event to 10:00 to 10:30, while switching to all-day keeps the
     * event's dates. For an occurrence that is not the series start, the dates come from the
     * series row, so the whole series keeps its own first day.
     */
    override suspend fun updateAllDay(event: app.zentalin.event.domain.models.Event, allDay: Boolean) {

        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
        val contentValues = ContentValues()

        val ev = EventDummy(event, null)
        ev.allDay = allDay
        if (allDay == false) {
            ev.startTime = TimeInterval().addHours(10).value
            ev.endTime = TimeInterval().addHours(10).addMinutes(30).value
        }
        if (event.recurrenceRule != null) {
            val isRoot = this.isRecurringRootEvent(event)
            if (isRoot == false) {
                // Read without a source day, so this returns the series row's own dates.
                val currentEvent = findEventByUuid(event.uuid)!!
                ev.date = currentEvent.startDay.toDateInt()
                ev.endDate = currentEvent.endDay.toDateInt()
            }
        }
        val androidEvent = ev.toAndroidEvent()
        updateContentValueTimes(contentValues, androidEvent, TimeZone.getDefault())
        contentResolver.update(uri, contentValues, null, null)
    }

    override suspend fun updateTitle(event: app.zentalin.event.domain.models.Event, title: String) {
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
        val contentValues = ContentValues()
        contentValues.put(Events.TITLE, title)
        contentResolver.update(uri, contentValues, null, null)
    }

    /**
     * Ignores ownerUserId and reads the series row without resolving an occurrence day.
     */
    override suspend fun findEventByUuid(uuid: String, ownerUserId: String?): app.zentalin.event.domain.models.Event? {
        return findEventByUuid(uuid, null, null)
    }

    /**
     * ownerUserId is not used. A source day resolves a recurring row to its occurrence on that
     * day.
     */
    override suspend fun findEventByUuid(uuid: String, ownerUserId: String?, sourceDay: CalendarDay?): app.zentalin.event.domain.models.Event? {
        val aEvent = findAndroidEventByUuid(uuid, sourceDay)
        return aEvent?.toDomain()
    }

    /**
     * Fetches one event row by provider id with the full event projection, so uuid must parse as a
     * Long. Returns null for no row, a deleted row, or a recurring row with no occurrence on
     * sourceDay.
     */
    fun findAndroidEventByUuid(uuid: String, sourceDay: CalendarDay?): AndroidEvent? {
        val start = System.currentTimeMillis()
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, uuid.toLong())
        val selection = "(${Events.DELETED} != 1)"
        val FIELDS = EVENT_PROJECTION

        val cursor: Cursor? = context.contentResolver.query(uri, EVENT_PROJECTION, selection, null, null)
        // More than one row for a single id is only logged, and the first row is used.
        if ((cursor != null) && (cursor.count > 1)) {
            Log.e("found ${cursor.count} events in android calendar for id $uuid")
        }
        var calendarEvent: AndroidEvent? = null
        if (cursor != null) {
            if ((cursor.count > 0) && cursor.moveToFirst()) {
                val defaultTimezone: ZoneId = ZoneId.systemDefault()
                calendarEvent = readAndroidEvent(cursor, FIELDS, defaultTimezone, sourceDay)
            }
        }
        cursor?.close()
        val ms = (System.currentTimeMillis() - start)
        Log.d("findEventByUuid query time $ms in main thread " + (Looper.myLooper() == Looper.getMainLooper()))

        return calendarEvent
    }

    /**
     * Needs a writable default Android calendar; the assertion throws when none is set or it has
     * become read-only. The calendar is then marked active and the visible list rebuilt, so the
     * new event appears in the day and range reads.
     */
    override suspend fun createEvent(title: String, startTime: TimeInterval, endTime: TimeInterval, startDay: CalendarDay, endDay: CalendarDay): Event? {
        val calendarId = defaultEventCalendar(false)!!.calendarId.value
        val values = ContentValues()
        values.put(Events.TITLE, title)
        values.put(Events.CALENDAR_ID, calendarId)
        localDateTime(startDay, startTime)
        localDateTime(endDay, endTime)
        updateContentValueStart(values, startTime, startDay, false, TimeZone.getDefault())
        updateContentValueEnd(values, endTime, endDay, false, TimeZone.getDefault())
        values.put(Events.DELETED, 0)
        val uri = contentResolver.insert(Events.CONTENT_URI, values)!!
        val eventId = uri.getLastPathSegment()
        prefs.addCalendarActiveIds(setOf(calendarId), true)
        updateVisibleCalendars()
        return findEventByUuid(eventId!!, null, startDay)
    }

    /**
     * Inserts the suggestion as a new row with its recurrence rule, location and reminders, then
     * makes the target calendar the default and active one. Returns the row as read back for the
     * suggestion's start day.
     */
    override suspend fun createFromSuggestion(suggestion: Event, targetCalendar: Calendar): Event {
        val calendarId = targetCalendar.calendarId.value
        val nativeEvent = suggestion.toAndroidEvent()
        nativeEvent.id = ""
        // Copied explicitly so that updateContentValueTimes writes RRULE and DURATION for
        // recurring suggestions.
        nativeEvent.recurrenceRule = suggestion.recurrenceRule
        val values = ContentValues()
        values.put(Events.TITLE, suggestion.title)
        values.put(Events.CALENDAR_ID, calendarId)
        values.put(Events.DESCRIPTION, suggestion.note)
        // A null location stores a SQL NULL.
        values.put(Events.EVENT_LOCATION, suggestion.location?.locationText())
        values.put(Events.DELETED, 0)
        updateContentValueTimes(values, nativeEvent, TimeZone.getDefault())
        val uri = contentResolver.insert(Events.CONTENT_URI, values)!!
        val eventId = uri.getLastPathSegment()!!
        for (reminder in nativeEvent.reminders) {
            val values = ContentValues()
            values.put(CalendarContract.Reminders.MINUTES, reminder.minutes)
            values.put(CalendarContract.Reminders.EVENT_ID, eventId)
            contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)
        }

        prefs.setDefaultAndroidEventCalendar(calendarId)
        prefs.setDefaultZentalinEventCalendar(null)
        prefs.addCalendarActiveIds(setOf(calendarId), true)
        updateVisibleCalendars()

        return findEventByUuid(eventId, null, suggestion.startDay)!!
    }

    // Android expects UNTIL as a UTC date-time, date-only values get converted.
    fun createRrule(rrule: String?): String? {
        // Null passes through unchanged, and so does any rule without UNTIL.
        if (rrule == null) {
            return rrule
        }
        // Each part is copied with a trailing semicolon, and the last semicolon is removed at the
        // end, so part order is kept. A date-only UNTIL in yyyyMMdd form is parsed as local
        // midnight and formatted back with the same default zone, so it gains the suffix T000000Z.
        // A value that already contains Z is kept as is.
        if (rrule.contains("UNTIL")) {
            var dateParameter = ""
            for (part in rrule.split(";")) {
                if (part.startsWith("UNTIL")) {
                    // Takes the text after the first equals sign of the part.
                    var until = part.split("=")[1]
                    if ("Z".toRegex().containsMatchIn(until) == false) {
                        val inputDateFormat = SimpleDateFormat("yyyyMMdd")
                        val notUTCDate: Date? = inputDateFormat.parse(until)
                        if (notUTCDate != null) {
                            val outFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'")
                            until = outFormat.format(notUTCDate)
                        }
                    }
                    dateParameter += "UNTIL=" + until + ";"
                } else {
                    dateParameter += "$part;"
                }

            }
            return dateParameter.removeSuffix(";")
        }
        return rrule
    }

    /**
     * Overwrites an existing export row with the event's fields and re-stamps its custom app URI
     * with the Zentalin uuid, then returns the row as read back.
     */
    override suspend fun updateExportEvent(event: AndroidEvent, zentalinUUID: String, timeZone: TimeZone): Event? {
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.id.toLong())
        val values = ContentValues()
        values.put(Events.TITLE, event.title)
        values.put(Events.CALENDAR_ID, event.calendar?.id)

        updateContentValueTimes(values, event, timeZone)
        values.put(Events.DESCRIPTION, event.note)
        values.put(Events.CUSTOM_APP_URI, ZENTALIN_URL_PREFIX + zentalinUUID)

        // Unlike the insert path, a missing location explicitly clears the stored one.
        if (event.location != null) {
            values.put(Events.EVENT_LOCATION, event.location!!.locationText())
        } else {
            values.putNull(Events.EVENT_LOCATION)
        }

        Log.d("calendar update $uri, $values")
        contentResolver.update(uri, values, null, null)



        return findEventByUuid(event.id)
    }

    /**
     * True only when the provider reports as many inserted rows as values were passed.
     */
    override fun bulkInsertExportEvents(contentValues: Array<ContentValues>): Boolean {
        val inserted = contentResolver.bulkInsert(Events.CONTENT_URI, contentValues)
        return inserted == contentValues.size
    }

    /**
     * Ids go unquoted into the IN list. The result is true only when exactly one row per id was
     * deleted.
     */
    override fun bulkDeleteExportEvents(eventIds: Set<String>): Boolean {

        val uri = Events.CONTENT_URI
        val selection = "(${Events._ID} IN (${eventIds.joinToString(",")}))"
        val deleted = contentResolver.delete(uri, selection, null)

        return deleted == eventIds.size
    }

    /**
     * The export URI marks the row as a Zentalin export, which the read paths use to hide it.
     */
    override fun createExportEventContentValues(event: AndroidEvent, zentalinUUID: String, timeZone: TimeZone): ContentValues {
        val values = ContentValues()
        values.put(Events.TITLE, event.title)
        values.put(Events.CALENDAR_ID, event.calendar?.id)

        updateContentValueTimes(values, event, timeZone)
        // DELETED is set to 0 so the row passes the deleted != 1 filters of the read queries.
        values.put(Events.DELETED, 0)
        values.put(Events.DESCRIPTION, event.note)
        values.put(Events.CUSTOM_APP_URI, ZENTALIN_URL_PREFIX + zentalinUUID)

        if (event.location != null) {
            values.put(Events.EVENT_LOCATION, event.location!!.locationText())
        }
        return values
    }

    /**
     * Writes DTSTART, EVENT_TIMEZONE and ALL_DAY, and returns the local start that callers use for
     * durations. All-day starts are midnight UTC of startDay; timed starts use startTime in the
     * given zone.
     */
    private fun updateContentValueStart(contentValues: ContentValues, startTime6am: TimeInterval, startDay: CalendarDay, allDay: Boolean, timeZone: TimeZone):LocalDateTime {
        if (allDay) {
            val startDateLocal = localDateTime(startDay, TimeInterval())
            val startMillis = startDateLocal.atZone(UTC.toZoneId()).toInstant().toEpochMilli()
            contentValues.put(
                Events.DTSTART,
                startMillis
            )
            contentValues.put(
                Events.EVENT_TIMEZONE,
                UTC.toZoneId().id
            )
            contentValues.put(
                Events.ALL_DAY,
                1
            )
            return startDateLocal
        } else {
            val startDateLocal = localDateTime(startDay, startTime6am)
            val startMillis = startDateLocal.atZone(timeZone.toZoneId()).toInstant().toEpochMilli()
            contentValues.put(
                Events.DTSTART,
                startMillis
            )
            contentValues.put(
                Events.EVENT_TIMEZONE,
                timeZone.toZoneId().id
            )
            contentValues.put(
                Events.ALL_DAY,
                0
            )
            return startDateLocal
        }
    }

    /**
     * All-day ends are exclusive: an event whose last day is D gets DTEND at midnight UTC of D+1,
     * so a one-day all-day event spans 86400 seconds. Timed ends use endTime on endDay in the
     * given zone.
     */
    private fun updateContentValueEnd(contentValues: ContentValues, endTime6am: TimeInterval, endDay: CalendarDay, allDay: Boolean, timeZone: TimeZone): LocalDateTime {
        if (allDay) {
            val date = endDay.calendarDayByAdding(1)
            val endDateLocal = localDateTime(date, TimeInterval())
            val endMillis = endDateLocal.atZone(UTC.toZoneId()).toInstant().toEpochMilli()
            contentValues.put(
                Events.DTEND,
                endMillis
            )
            contentValues.put(
                Events.EVENT_TIMEZONE,
                UTC.toZoneId().id
            )
            contentValues.put(
                Events.ALL_DAY,
                1
            )
            return endDateLocal
        } else {
            val endDateLocal = localDateTime(endDay, endTime6am)
            val endMillis = endDateLocal.atZone(timeZone.toZoneId()).toInstant().toEpochMilli()
            contentValues.put(
                Events.DTEND,
                endMillis
            )
            contentValues.put(
                Events.EVENT_TIMEZONE,
                timeZone.toZoneId().id
            )
            contentValues.put(
                Events.ALL_DAY,
                0
            )
            return endDateLocal
        }
    }

    /**
     * Recurring rows get an RRULE plus a DURATION and a null DTEND. Other rows get RRULE, DURATION
     * and RDATE nulled, while DTEND keeps what the end step wrote. Because ContentValues.put
     * replaces earlier values, this must run after updateContentValueEnd.
     */
    fun updateContentValueRRuleAfterTimes(contentValues: ContentValues, inputRRule: String?, durartion: TimeInterval) {
        val rrule = createRrule(inputRRule)
        if (rrule != null) {
            contentValues.put(Events.RRULE, rrule)
            // Example: a 90 minute event passes 5400 seconds to the formatter.
            contentValues.put(Events.DURATION, DurationRFC2445.formatSeconds(durartion.seconds))
            contentValues.putNull(Events.DTEND)
        } else {
            contentValues.putNull(Events.RRULE)
            contentValues.putNull(Events.DURATION)
            contentValues.putNull(Events.RDATE)
        }
    }

    /**
     * Writes every time field of an event in the required order: start, then end, then the
     * recurrence fields with the event's duration.
     */
    private fun updateContentValueTimes(contentValues: ContentValues, event: AndroidEvent, timeZone: TimeZone) {
        updateContentValueStart(contentValues, event.startTime.toTimeIntervall(), event.startDay, event.allDay, timeZone)
        updateContentValueEnd(contentValues, event.endTime.toTimeIntervall(), event.endDay, event.allDay, timeZone)
        updateContentValueRRuleAfterTimes(contentValues, event.recurrenceRule, event.eventDuration())
    }

    /**
     * Non-recurring events and the first occurrence of a series delete the whole row, and report
     * true only when exactly one row was removed. A later occurrence cuts the series so it ends
     * the day before that occurrence, which also drops every following occurrence, and reports
     * true.
     */
    override suspend fun deleteEvent(event: app.zentalin.event.domain.models.Event): Boolean {
        if (event.recurrenceRule == null) {
            val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
            return contentResolver.delete(uri, null, null) == 1
        } else {
            val isRootEvent = isRecurringRootEvent(event)
            if (isRootEvent == false) {
                deleteRecurrenceInstance(event, event.startDay)
                return true
            }
            val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
            return contentResolver.delete(uri, null, null) == 1
        }
    }

    /**
     * Deletes the events one at a time; the result of each deletion is not collected.
     */
    override suspend fun deleteEvents(events: List<app.zentalin.event.domain.models.Event>) {
        events.forEach { deleteEvent(it) }
    }

    /**
     * An event is the root when its start day equals the start day stored on its row. The
     * assertion throws if the row is gone.
     */
    override suspend fun isRecurringRootEvent(event: app.zentalin.event.domain.models.Event): Boolean {
        return findEventByUuid(event.uuid)!!.startDay.toDateInt() == event.startDay.toDateInt()
    }

    /**
     * A null location writes SQL NULL and clears the column.
     */
    override suspend fun updateLocation(event: app.zentalin.event.domain.models.Event, location: Location?) {
        val locationText = location?.locationText()
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
        val contentValues = ContentValues()
        contentValues.put(Events.EVENT_LOCATION, locationText)
        contentResolver.update(uri, contentValues, null, null)
    }

    /**
     * Inserts a copy of the cursor's current event row, along with its reminders and, when the
     * account is unchanged, its attendees, and returns the new row id. A null calendar id keeps
     * the source calendar. Columns absent from the cursor are skipped by the IfPresent helpers.
     */
    private fun copyEventToCalendar(cursor: Cursor, eventCalendarId: String?, accountHasChanged: Boolean): Long {
        val REMINDER_PROJECTION: Array<out String> = arrayOf(Reminders.MINUTES, Reminders.METHOD)
        val ATTENDEE_PROJECTION = arrayOf(
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
            CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
            CalendarContract.Attendees.ATTENDEE_TYPE,
            CalendarContract.Attendees.ATTENDEE_STATUS,
            CalendarContract.Attendees.ATTENDEE_IDENTITY,
            CalendarContract.Attendees.ATTENDEE_ID_NAMESPACE
        )
        // The source id is needed to find its reminders and attendees after the insert.
        val eventId = cursor.getLong(cursor.getColumnIndexOrThrow(Events._ID))
        val values = ContentValues()
        if (eventCalendarId != null) {
            values.put(Events.CALENDAR_ID, eventCalendarId)
        } else {
            DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.CALENDAR_ID)
        }
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.TITLE)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.DESCRIPTION)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.EVENT_LOCATION)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.STATUS)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.SELF_ATTENDEE_STATUS)
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, Events.DTSTART)
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, Events.DTEND)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.DURATION)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.EVENT_TIMEZONE)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.EVENT_END_TIMEZONE)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.ALL_DAY)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.ACCESS_LEVEL)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.AVAILABILITY)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.EVENT_COLOR)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.EVENT_COLOR_KEY)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.HAS_ALARM)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.HAS_EXTENDED_PROPERTIES)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.RRULE)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.RDATE)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.EXRULE)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.EXDATE)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.ORIGINAL_ALL_DAY)
        DatabaseUtils.cursorLongToContentValuesIfPresent(cursor, values, Events.LAST_DATE)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.HAS_ATTENDEE_DATA)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.GUESTS_CAN_INVITE_OTHERS)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.GUESTS_CAN_MODIFY)
        DatabaseUtils.cursorIntToContentValuesIfPresent(cursor, values, Events.GUESTS_CAN_SEE_GUESTS)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.CUSTOM_APP_PACKAGE)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.CUSTOM_APP_URI)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.UID_2445)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.ORGANIZER)
        DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, Events.IS_ORGANIZER)
        val uri = contentResolver.insert(Events.CONTENT_URI, values)!!
        val newEventId = uri.getLastPathSegment()!!.toLong()


        // copy reminders
        val reminderCursor = contentResolver.query(
            Reminders.CONTENT_URI, REMINDER_PROJECTION,
            Reminders.EVENT_ID + "=?", arrayOf(eventId.toString()), null
        )!!
        reminderCursor.use {
            while (it.moveToNext()) {
                val reminderValues = ContentValues()
                // Read through getInt with the Reminders label, so a missing column yields 0.
                reminderValues.put(Reminders.MINUTES, getInt(it, Reminders.MINUTES, "Reminders"))
                reminderValues.put(Reminders.METHOD, getInt(it, Reminders.METHOD, "Reminders"))
                reminderValues.put(Reminders.EVENT_ID, newEventId)
                contentResolver.insert(Reminders.CONTENT_URI, reminderValues)
            }
        }

        // copy attendees, only when the target calendar belongs to the same account
        val attendeeCursor = contentResolver.query(
            CalendarContract.Attendees.CONTENT_URI,
            ATTENDEE_PROJECTION,
            CalendarContract.Attendees.EVENT_ID + "=?",
            arrayOf(eventId.toString()),
            null
        )!!
        // The attendee query runs in either case. When the account has changed, its cursor is
        // closed without being read.
        if (accountHasChanged == false) {
            attendeeCursor.use {
                while (it.moveToNext()) {
                    val attendeeValues = ContentValues()
                    // Attendee fields, numeric ones included, are copied as strings through
                    // getString.
                    attendeeValues.put(
                        CalendarContract.Attendees.ATTENDEE_NAME,
                        getString(it, CalendarContract.Attendees.ATTENDEE_NAME, "Attendees")
                    )
                    attendeeValues.put(
                        CalendarContract.Attendees.ATTENDEE_EMAIL,
                        getString(it, CalendarContract.Attendees.ATTENDEE_EMAIL, "Attendees")
                    )
                    attendeeValues.put(
                        CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,
                        getString(it, CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, "Attendees")
                    )
                    attendeeValues.put(
                        CalendarContract.Attendees.ATTENDEE_TYPE,
                        getString(it, CalendarContract.Attendees.ATTENDEE_TYPE, "Attendees")
                    )
                    attendeeValues.put(
                        CalendarContract.Attendees.ATTENDEE_STATUS,
                        getString(it, CalendarContract.Attendees.ATTENDEE_STATUS, "Attendees")
                    )
                    attendeeValues.put(
                        CalendarContract.Attendees.ATTENDEE_IDENTITY,
                        getString(it, CalendarContract.Attendees.ATTENDEE_IDENTITY, "Attendees")
                    )
                    attendeeValues.put(
                        CalendarContract.Attendees.ATTENDEE_ID_NAMESPACE,
                        getString(it, CalendarContract.Attendees.ATTENDEE_ID_NAMESPACE, "Attendees")
                    )
                    attendeeValues.put(
                        CalendarContract.Attendees.EVENT_ID,
                        newEventId
                    )
                    contentResolver.insert(CalendarContract.Attendees.CONTENT_URI, attendeeValues)
                }
            }
        } else {
            attendeeCursor.close()
        }

        return newEventId
    }

    /**
     * Reloads the calendar list first, so a calendar deleted or made read-only since the last read
     * is not returned.
     */
    override suspend fun getLastUsedEventCalendar(): Calendar? {
        return defaultEventCalendar(true)
    }

    override suspend fun getlastUsedEventCalendarId(): CalendarId? {
        return getLastUsedEventCalendar()?.calendarId
    }

    /**
     * Returns the preferred Android calendar only when it exists and is writable, and null
     * otherwise. With a non-empty cache and no reload request, the cache is searched; otherwise
     * getCalendars queries the provider and refreshes the cache.
     */
    private fun defaultEventCalendar(reloadCalendars: Boolean): Calendar? {
        if (checkPermissions() == false) {
            return null

        }
        val calendarId = Preferences.get(context).defaultAndroidEventCalendar
        if (calendarId != null) {
            if (allCalendarsCached.value.isNotEmpty() && !reloadCalendars) {
                for (calendar in allCalendarsCached.value) {
                    if ((calendar.id == calendarId) && (calendar.readOnly == false)) {
                        return calendar.toDomain()
                    }
                }
            } else {
                val allCalendars = getCalendars()
                for (calendar in allCalendars) {
                    if ((calendar.id == calendarId) && (calendar.readOnly == false)) {
                        return calendar.toDomain()
                    }
                }
            }
        }

        return null
    }

    /**
     * Restricts the range read to the calendars that are currently visible.
     */
    override suspend fun findEventsForSelectedCalendarsInRange(rangeStartDay: CalendarDay, rangeEndDay: CalendarDay): Map<Int, List<Event>> {
        val EVENT_SELECTION = "(${Events.DELETED} != 1) AND (${Events.CALENDAR_ID} IN (${visibleCalendarIds().joinToString(",")}))"
        return findEventsInRange(rangeStartDay, rangeEndDay, EVENT_SELECTION)
    }

    /**
     * Reads every calendar, filtered only on the deleted flag.
     */
    override suspend fun findEventsInRange(rangeStartDay: CalendarDay, rangeEndDay: CalendarDay): Map<Int, List<Event>> {
        val EVENT_SELECTION = "(${Events.DELETED} != 1)"
        return findEventsInRange(rangeStartDay, rangeEndDay, EVENT_SELECTION)
    }

    /**
     * The Long ids go unquoted into the IN list.
     */
    override suspend fun findEventsForCalendarsInRange(rangeStartDay: CalendarDay, rangeEndDay: CalendarDay, calendarIds: Set<Long>): Map<Int, List<Event>> {
        val EVENT_SELECTION = "(${Events.DELETED} != 1) AND (${Events.CALENDAR_ID} IN (${calendarIds.joinToString(",")}))"
        return findEventsInRange(rangeStartDay, rangeEndDay, EVENT_SELECTION)
    }

    /**
     * Recomputes the whole range map on every Instances change, and emits an empty map while
     * permissions are missing.
     */
    override fun observeEventsForSelectedCalendars(startDate: CalendarDay,
                                                   endDate: CalendarDay, types: List<EventType>): Flow<Map<Int, List<Event>>> {
        return androidCalendarFlowUsing(true, mapOf<Int, List<Event>>()) {
            findEventsForSelectedCalendarsInRange(startDate, endDate)
        }
    }

    override fun observeEventsForSelectedCalendars(day: CalendarDay,
                                                   types: List<EventType>): Flow<List<Event>> {
        return androidCalendarFlowUsing(true, listOf<Event>()) {
            // Passes a fresh CalendarDay built from the integer date rather than the caller's
            // instance.
            findEventsForDay(CalendarDay(day.toDateInt()))
        }
    }

    /**
     * Emits null while permissions are missing. Otherwise it re-reads the row on each change,
     * resolving the occurrence on day when the event recurs.
     */
    override fun observeEvent(uuid: String, ownerUserId: String?, day: CalendarDay?): Flow<Event?> {
        return androidCalendarFlowUsing<Event?>(true, null) {
            findEventByUuid(uuid, null, day)
        }
    }

    /**
     * Ends the series on the day before recurrenceStartDay. When the stored series starts after
     * that day, the whole row is deleted instead; otherwise the stored start is written again
     * together with the new rule.
     */
    override suspend fun deleteRecurrenceInstance(entry: app.zentalin.event.domain.models.Event, recurrenceStartDay: CalendarDay) {
        val newRecurrenceRule = RecurrenceUtil.get(context).updateRecurrenceEnd(entry.recurrenceRule, recurrenceStartDay.calendarDayByAdding(-1))
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, entry.uuid.toLong())
        val contentValues = ContentValues()
        contentValues.put(Events.RRULE, newRecurrenceRule)

        val currentEvent = findEventByUuid(entry.uuid, null)
        // deleteEvent, given the row read back, sees that row as its own root and deletes it
        // whole.
        if ((currentEvent != null) && (currentEvent.startDay.toDateInt() > recurrenceStartDay.toDateInt())) {
            this.deleteEvent(currentEvent)
            return
        }
        if (currentEvent != null) {
            updateContentValueStart(
                contentValues,
                currentEvent.startTime.toTimeIntervall(),
                currentEvent.startDay,
                currentEvent.allDay,
                TimeZone.getDefault()
            )
        }
        contentResolver.update(uri, contentValues, null, null)

    }

    /**
     * Copies the source row within its own calendar, then gives the copy new start and end times
     * and the source rule passed through removeSpecialRules. Example: 08:00 to 09:00 gives a
     * DURATION of 3600 seconds on a recurring copy. Throws when the source row is missing or
     * deleted.
     */
    override suspend fun createRecurringEventFrom(event: app.zentalin.event.domain.models.Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay): app.zentalin.event.domain.models.Event {
        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, event.uuid.toLong())
        var result: app.zentalin.event.domain.models.Event? = null
        val cursor: Cursor? = context.contentResolver.query(uri, null, "(deleted != 1 )", null, null)
        if ((cursor != null) && (cursor.count > 0) && cursor.moveToFirst()) {
            // Null keeps the source calendar, and false keeps the attendees.
            val eventId = this.copyEventToCalendar(cursor,null,false)

            // set recurrence rule and times
            val createdEvent = this.findEventByUuid(eventId.toString())!!
            result = createdEvent
            val contentValues = ContentValues()
            val updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, createdEvent.uuid.toLong())
            val startDateLocal: LocalDateTime = updateContentValueStart(contentValues, startTime.toTimeIntervall(), startDay, createdEvent.allDay, TimeZone.getDefault())
            val endDateLocal: LocalDateTime = updateContentValueEnd(contentValues, endTime.toTimeIntervall(), endDay, createdEvent.allDay, TimeZone.getDefault())
            val duration = (ChronoUnit.SECONDS.between(startDateLocal, endDateLocal))
            val rrule: String? =RecurrenceUtil.get(context).removeSpecialRules(event.recurrenceRule, null)

            updateContentValueRRuleAfterTimes(contentValues,rrule , TimeInterval().addSeconds(duration.toInt()))
            contentResolver.update(updateUri, contentValues, null, null)
        }
        cursor?.close()
        return result!!
    }

    /**
     * Returns the id and minutes of every reminder on the row, or an empty list when the query
     * yields no cursor.
     */
    private fun findRemindersForEvent(eventId: Long): List<AndroidReminder> {
        val REMINDER_PROJECTION: Array<out String> = arrayOf(Reminders._ID, Reminders.MINUTES)
        val cursor: Cursor? = Reminders.query(contentResolver, eventId, REMINDER_PROJECTION)
        if (cursor != null) {
            val idColumn = cursor.getColumnIndexOrThrow(Reminders._ID)
            val minutesColumn = cursor.getColumnIndexOrThrow(Reminders.MINUTES)
            val reminders = mutableListOf<AndroidReminder>()
            while (cursor.moveToNext()) {
                reminders.add(AndroidReminder(cursor.getLong(idColumn), cursor.getInt(minutesColumn)))
            }
            cursor.close()
            return reminders
        }
        return listOf()
    }

    /**
     * Builds an AndroidEvent from the cursor's current row. The table label picked from the
     * projection keys the getIndex cache, so projections with different column orders never share
     * indexes. Returns null only for a recurring event row read with a source day that has no
     * occurrence on that day.
     */
    fun readAndroidEvent(cursor: Cursor, projectionMap: Array<String>,
                         defaultTimezone: ZoneId, sourceDay: CalendarDay?): AndroidEvent? {
        val tableName = when {
            projectionMap.contentEquals(INSTANCE_PROJECTION_MIN) -> "InstanceMin"
            projectionMap.contentEquals(EVENT_PROJECTION) -> "Event"
            else -> "Instance"
        }
        val event = AndroidEvent()
        val calendarId = getInt(cursor, Instances.CALENDAR_ID, tableName).toString()
        // Falls back to a calendar carrying only its id when the cache lacks the calendar.
        val calendar = allCalendarsCached.value.firstOrNull { it.id == calendarId } ?: EventCalendar(calendarId)
        event.calendar = calendar
        event.readOnly = calendar.readOnly


        if (projectionMap.contentEquals(EVENT_PROJECTION)) {
            event.id = getLong(cursor, Events._ID, tableName).toString()
            event.title = getString(cursor, Events.TITLE, tableName, "")
            event.color = ViewUtil.get(context).hexColor(getInt(cursor, Events.DISPLAY_COLOR, tableName))
            event.allDay = getBoolean(cursor, Events.ALL_DAY, tableName)

            val start = getLong(cursor, Events.DTSTART, tableName)
            var end = getLong(cursor, Events.DTEND, tableName)
            // Recurring rows store DURATION instead of DTEND, so the end becomes the start plus
            // the parsed duration. A parse error leaves the end at 0.
            if (end == 0L) {
                try {
                    val duration = getString(cursor, Events.DURATION, tableName)
                    if (duration != null) {
                        end = DurationRFC2445.parseDurationToMilliseconds(duration) + start
                    }
                } catch (e: Exception) {
                    Log.e("error parsing duraiont", e)
                }
            }

            updateEventTimes(event, start, end, event.allDay, defaultTimezone)
            val rrule = getString(cursor, Events.RRULE, tableName)
            event.recurrenceRule = rrule
            // With a source day, the day and times of the occurrence on that day replace the
            // series row's own.
            if ((rrule != null) && (sourceDay != null)) {
                val recurrenceInstance = findInstanceForReocurringEvent(event.id.toLong(), sourceDay) ?: return null
                event.startDay = recurrenceInstance.startDay
                event.endDay = recurrenceInstance.endDay
                event.startTime = recurrenceInstance.startTime
                event.endTime = recurrenceInstance.endTime
            }

            event.note = getString(cursor, Events.DESCRIPTION, tableName)
            val locationName = getString(cursor, Events.EVENT_LOCATION, tableName)
            if ((locationName != null) && locationName.isNotEmpty()) {
                event.location = createLocationFromAndroid(locationName)
            }
            // Reminders are queried only for rows flagged as having alarms.
            if (getBoolean(cursor, Events.HAS_ALARM, tableName)) {
                event.reminders = findRemindersForEvent(event.id.toLong())
            }
            event.zentalinURL = getString(cursor, Events.CUSTOM_APP_URI, tableName)

        } else {
            // Instance rows carry the BEGIN and END of the occurrence itself, so no duration
            // fallback is needed.
            event.title = getString(cursor, Instances.TITLE, tableName, "")
            event.color = ViewUtil.get(context).hexColor(getInt(cursor, Instances.DISPLAY_COLOR, tableName))
            event.allDay = getBoolean(cursor, Instances.ALL_DAY, tableName)
            event.zentalinURL = getString(cursor, Instances.CUSTOM_APP_URI, tableName)
            event.recurrenceRule = getString(cursor, Instances.RRULE, tableName)
            updateEventTimes(event, getLong(cursor, Instances.BEGIN, tableName), getLong(cursor, Instances.END, tableName), event.allDay, defaultTimezone)

            // The id comes from EVENT_ID, the series row id, so all occurrences of one series
            // share it.
            if (!projectionMap.contentEquals(INSTANCE_PROJECTION_MIN)) {
                event.note = getString(cursor, Instances.DESCRIPTION, tableName)
                val locationName = getString(cursor, Instances.EVENT_LOCATION, tableName)
                if ((locationName != null) && locationName.isNotEmpty()) {
                    event.location = createLocationFromAndroid(locationName)
                }
                event.id = getLong(cursor, Instances.EVENT_ID, tableName).toString()
            }
        }

        return event
    }

    /**
     * Converts provider millis to day and time fields, reading all-day values in UTC. Examples: an
     * all-day event from midnight D to midnight D+1 UTC ends on D with an end time of 24 hours. A
     * timed event from 22:00 to midnight ends on its start day with an end time of 24 hours. A
     * zero-length event at midnight is not shifted.
     */
    private fun updateEventTimes(event: AndroidEvent, startLong: Long, endLong: Long, allDay: Boolean, defaultTimezone: ZoneId) {
        var zone_id = defaultTimezone
        if(event.allDay){
            zone_id = UTC.toZoneId()
        }
        var startDateLocal = localDateTime(startLong, zone_id)
        var endDateLocal = localDateTime(endLong, zone_id)

        // Seconds are kept here, unlike in localDateTime(CalendarDay, TimeInterval), which drops
        // them.
        event.startTime = TimeInterval().addHours(startDateLocal.hour).addMinutes(startDateLocal.minute).addSeconds(startDateLocal.second).value
        event.endTime = TimeInterval().addHours(endDateLocal.hour).addMinutes(endDateLocal.minute).addSeconds(endDateLocal.second).value
        event.startDay = CalendarDay(Objects.requireNonNull(startDateLocal.toLocalDate()))

        // an end at midnight belongs to the previous day
        var endTime = endDateLocal.toLocalDate()
        if ((startDateLocal != endDateLocal) && ((event.endTime == 0.0) || (event.allDay))) {
            endTime = endTime.minusDays(1)
            event.endTime = TimeInterval().addHours(24).value
        }
        event.endDay = CalendarDay(Objects.requireNonNull(endTime))
    }

    /**
     * Interprets the epoch millis in the given zone.
     */
    fun localDateTime(time: Long, defaultTimezone: ZoneId): LocalDateTime {
        return Instant.ofEpochMilli(time).atZone(defaultTimezone).toLocalDateTime()
    }

    /**
     * Only the name is known from the provider, so the other fields are null or zero.
     */
    private fun createLocationFromAndroid(locationName: String): Location {
        return Location(locationName, null, 0.0, 0.0, 0.0)
    }
}
