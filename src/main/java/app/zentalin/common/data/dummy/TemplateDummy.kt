package app.zentalin.common.data.dummy

import app.zentalin.common.utils.Constants
import app.zentalin.shared.domain.models.Notification
import app.zentalin.templates.domain.Template
import java.util.Date

class TemplateDummy : CloudObjectDummy {

    var abbreviation = ""
        private set
    var color = Constants.COLOR_INITIAL
        private set
    var title = ""
        private set
    var startTime: Double = Constants.START_TIME_INITIAL
    var endTime: Double = Constants.END_TIME_INITIAL
    var breaks = arrayListOf<BreakDummy>()
        private set
    private var created = Date()
    var sortOrder: Int = Constants.TEMPLATE_SORT_DEFAULT
        private set
    var notifications: List<Notification> = emptyList()
        private set
    var allDay: Boolean = false
        private set
    var archived: Boolean = false
        private set
    var location: LocationDummy? = null
        private set


    constructor() : super()
    constructor(template: Template) : super(template) {
        abbreviation = template.abbreviation
        uuid = template.uuid
        startTime = template.startTime
        endTime = template.endTime
        color = template.color
        title = template.title
        allDay = template.allDay
        archived = template.archived
        sortOrder = template.sortOrder
        notifications = template.notifications
        // Each break becomes one BreakDummy appended to the empty list. A null location leaves
        // location null.
        template.breaks.forEach {
            breaks.add(BreakDummy(it))
        }
        template.location?.let { location = LocationDummy(it) }

    }
    /**
     * It implicitly calls the no-argument base constructor, so the sync fields keep their defaults
     * and only uuid is set.
     */
    constructor(uuid: String) {
        this.uuid = uuid

    }
}
