/*
 * Holds the string keys used to read and write fields on cloud-stored ParseObjects, grouped by the
 * record type that uses them. The parsing wrappers and ParseUtil look fields up by these exact
 * values, so changing a value stops existing stored data from being found under it.
 */
package app.zentalin.db

internal class ParseConst {

    companion object {
        val QUERY_LIMIT_MAX = 1_000_000

        /**
         * Also the key for the template id list inside each decoded rotation-day map in
         * TemplateRotationDayParse.
         */
        val TEMPLATES = "templates"
        val TEMPLATE_EVENTS = "templateEvents"
        val UPDATED_AT = "updatedAt"
        val DELETED = "deleted"

        // User
        val LOCALE = "locale"
        val FIRST_NAME = "firstName"
        val LAST_NAME = "lastName"

        // TemplateEvent
        val ADDR1 = "addr1"
        val ADDR2 = "addr2"
        val LON = "lon"
        val LAT = "lat"
        val START = "start"
        val END = "end"
        val VPORT = "vport"


        // Template & TemplateRotation
        val ARCHIVED = "archived"
        val TITLE = "title"
        val DAYS = "days"
        /**
         * Also the key for the day index inside each rotation-day map.
         */
        val DAY = "day"
        val ALERT = "alert"
        val COLOR = "color"
        val ABBR = "abbr"

        // Event
        val CREATED = "created"
        val MODIFIED = "modified"
        val ALL_DAY = "allDay"
        /**
         * Holds a JSON string that ParseUtil.breaks decodes into a list.
         */
        val BREAKS = "breaks"
        /**
         * Holds a JSON string that ParseUtil.location decodes, or absent for no location.
         */
        val LOCATION = "location"
        val DURATION = "duration"

        // Template
        val WORK_TIME = "workTime"

        // Events and Absences
        val NOTE = "note"
        val TEMPLATE = "template"
        val TEMPLATE_ALL_DAY = "templateAllDay"
        val DATE = "date"
        val END_DATE = "endDate"

        // all cloudObjects
        val SORT_ORDER = "sortOrder"

        val UUID = "uuid"
        val OBJECT_ID = "objectId"
        val DELETED_OBJECT_ID = "deletedObjectId"

        // RotationTemplate
        val TEMPLATE_DAYS = "templateDays"

        // Report
        val CONFIG = "config"
        val TYPE = "type"
        val AUTO_CREATED = "autoCreated"
        /**
         * Holds a JSON array of strings read through ParseUtil.stringArrayObject.
         */
        val SKIP_TEMPLATES = "skipTemplates"

        // Recurrence
        val RECURRENCE_RULE = "recurrenceRule"
    }
}
