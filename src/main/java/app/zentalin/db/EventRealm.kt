/*
 * Stores one calendar entry, either a shift or a plain event, as a Realm object and exposes it
 * through the Event, cloud-sync and location-and-break interfaces. Most getters return the stored
 * fields directly. eventType(), read from typeRealm, decides whether title, color and abbreviation
 * come from the linked template or from the entry itself. templateObject returns a TemplateDummy
 * when no valid template is linked. The update and break methods change the stored fields for sync
 * and editing code.
 */
package app.zentalin.db

import app.zentalin.Constants
import app.zentalin.SuperId
import app.zentalin.model.CalendarDay
import app.zentalin.util.TimeInterval
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

open class EventRealm : RealmObject(), Event, CloudObjectRealm, BaseLocationBreakRealm {
    /**
     * Each new instance gets a fresh base62 identifier, which updateUuidRealm can later overwrite.
     */
    var uuidRealm : String = SuperId.uuidBase62()

    var dateRealm : Int = 19700101

    var breaksRealm : RealmList<BreakRealm> = RealmList()
    var alertDateRealm : Date? = null
    var alertRealm : Double? = null
    var allDayRealm : Boolean = false
    var cloudIdRealm : String? = null
    var cloudInSyncRealm : Boolean = false
    var cloudLastModifiedRealm : Double = 0.0
    var deletedRealm : Boolean = false //false, not deleted, true, deleted
    /**
     * Zero means no explicit end date, and endDay() then works out the end from the start date and
     * the times.
     */
    var endDateRealm : Int = 0
    var endTimeRealm : Double = 0.0
    var localLastModifiedRealm : Double = 0.0
    var locationRealm : LocationRealm? = null
    var noteRealm : String? = null
    var recurrenceRuleRealm : String? = null
    var startTimeRealm : Double = 0.0
    var templateRealm : TemplateRealm? = null
    var titleRealm : String? = null
    /**
     * Event types: 0 shift, 1 event
     */
    var typeRealm : Int = 0

    override fun uuid() : String {
        return uuidRealm
    }

    override fun localLastModified() : Double {
        return localLastModifiedRealm
    }

    override fun cloudLastModified() : Double {
        return cloudLastModifiedRealm
    }

    override fun cloudId() : String? {
        return cloudIdRealm
    }

    override fun cloudInSync() : Boolean {
        return cloudInSyncRealm
    }

    override fun deleted() : Boolean {
        return deletedRealm
    }

    override fun location() : Location? {
        return locationRealm
    }

    /**
     * Returns the stored RealmList itself, so later addBreak or clearBreaks calls show through the
     * returned list.
     */
    override fun breaks() : List<Break> {
        return breaksRealm
    }

    override fun alert() : Double? {
        return alertRealm
    }

    override fun calendarId() : String {
        return Constants.ZENTALIN_CALENDAR_ID
    }

    override fun recurrenceRule() : String? {
        return recurrenceRuleRealm
    }

    override fun cloudClassName() : String {
        return Constants.CLOUD_NAME_EVENT
    }

    override fun isReadOnly() : Boolean {
        return false
    }

    /**
     * Events use a fixed abbreviation, while shifts take theirs from templateObject, which may be
     * a TemplateDummy.
     */
    override fun abbreviation(): String {
        if (eventType() == EventType.event) {
            return Constants.ABBREVIATION_EVENT
        } else {
            return templateObject.abbreviation()
        }
    }

    override fun color(): String {
        if (eventType() == EventType.shift) {
            return templateObject.color()
        }
        return Constants.COLOR_EVENT_DEFAULT
    }

    /**
     * Shifts show their template's title and events show their own, with a null titleRealm
     * becoming an empty string.
     */
    override fun title(): String {
        if (eventType() == EventType.shift) {
            return templateObject.title()
        }

        return titleRealm ?: ""
    }

    override fun note(): String? {
        return noteRealm
    }

    /**
     * When no valid template is linked, this and templateAllDay report the TemplateDummy's values.
     */
    override fun templateId(): String {
        return templateObject.uuid()
    }

    override fun templateAllDay(): Boolean {
        return templateObject.allDay()
    }

    override fun startTime(): Double {
        return startTimeRealm
    }

    override fun endTime(): Double {
        return endTimeRealm
    }

    override fun date(): Int {
        return dateRealm
    }

    override fun allDay(): Boolean {
        return allDayRealm
    }

    override fun template(): app.zentalin.db.Template {
        return templateObject
    }

    /**
     * Looks up the enum entry whose value matches typeRealm. Any value other than 0 or 1 finds no
     * match, and the !! then throws a NullPointerException.
     */
    override fun eventType() : EventType {
        return EventType.values().firstOrNull { it.value == typeRealm }!!
    }

    override fun startDay(): CalendarDay {
        return CalendarDay(date())
    }

    /**
     * The checks run in order. A nonzero endDateRealm wins. An event whose end equals its start
     * stays on its start day. An entry that is not all-day and ends at or before its start time
     * ends on the next day. Anything else ends on the start day. For example, a shift with
     * startTime 10.0 and endTime 10.0 skips the event-only check and, not being all-day, ends one
     * day after date().
     */
    override fun endDay(): CalendarDay {
        if (endDateRealm != 0) {
            return CalendarDay(endDateRealm)
        }
        if (endTime() == startTime() && eventType() == EventType.event) {
            return CalendarDay(date())
        }
        if (!allDay() && endTime() <= startTime()) {
            return CalendarDay(date()).calendarDayByAdding(1)
        }

        return CalendarDay(date())
    }

    /**
     * On a managed Realm object, this setter and the ones below must run inside a write
     * transaction.
     */
    override fun updateCloudIdRealm(cloudId : String?) {
        cloudIdRealm = cloudId
    }

    override fun updateCloudInSyncRealm(inSync : Boolean) {
        cloudInSyncRealm = inSync
    }

    override fun updateCloudLastModifiedRealm(cloudLastModified : Double) {
        cloudLastModifiedRealm = cloudLastModified
    }

    override fun updateDeletedRealm(deleted : Boolean) {
        deletedRealm = deleted
    }

    override fun updateLocalLastModifiedRealm(localLastModified : Double) {
        localLastModifiedRealm = localLastModified
    }

    override fun updateUuidRealm(uuid : String) {
        uuidRealm = uuid
    }

    override fun updateLocation(location : LocationRealm?) {
        locationRealm = location
    }

    override fun addBreak(breakObject : BreakRealm) {
        breaksRealm.add(breakObject)
    }

    override fun clearBreaks() {
        breaksRealm.clear()
    }

    fun alarm(): TimeInterval? {
        return null
    }

    /**
     * Returns the linked template only when it is set and still valid in Realm, because a deleted
     * Realm object cannot be read. Otherwise it returns a new TemplateDummy, so template lookups
     * never touch an invalid object.
     */
    val templateObject : Template
        get () {
            if ((templateRealm != null) && templateRealm!!.isValid) {
                return templateRealm!!
            }
            return TemplateDummy()
        }
}
