/*
 * Persists an event in Realm: day, times, title, note, alert, template link, recurrence rule,
 * breaks and location, plus cloud-sync bookkeeping (cloud id, in-sync and deleted flags,
 * modification times) set through the interface update methods. Abbreviation and color are
 * @Ignore, so Realm never stores them and they keep their init defaults. templateObject
 * substitutes a dummy template whenever the linked template is null or no longer valid.
 */
package app.zentalin.common.data.realm

import app.zentalin.common.data.dummy.TemplateDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.SuperId
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.TimeInterval
import app.zentalin.templates.domain.Template
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import java.util.Date

/**
 * An event that can have breaks.
 */
open class EventRealm : RealmObject(), CloudObjectRealm, BaseLocationBreakRealm {
	/**
	 * Gets a new base62 id from SuperId in init; updateUuidRealm can overwrite it.
	 */
	final override var uuidRealm: String

	/**
	 * Date in YYYYMMDD format.
	 */
	var dateRealm: Int
	var endDateRealm = 0
	override var cloudIdRealm: String? = null
	override var cloudInSyncRealm = false
	override var deletedRealm = false
	override var localLastModifiedRealm = 0.0
	override var cloudLastModifiedRealm = 0.0

	// Base
	// Not managed by Realm
	@Ignore
	final override var abbreviationRealm: String
	override var alertRealm: Double? = null
	var alertDateRealm: Date? = null
	var noteRealm: String? = null
	override var startTimeRealm = 0.0
	override var endTimeRealm = 0.0
	override var titleRealm: String? = null
	override var allDayRealm = false

	// Not managed by Realm
	@Ignore
	final override var colorRealm: String
	var templateRealm: TemplateRealm? = null

	var typeRealm = 0

	// Recurrence and breaks
	var recurrenceRuleRealm: String? = null
	final override var breaksRealm: RealmList<BreakRealm>
	override var locationRealm: LocationRealm? = null

	// Helpers
	val templateObject: Template
		get() = if (templateRealm == null || templateRealm?.isValid == false) TemplateDummy()
			.toDomain() else templateRealm?.toDomain()!!

	fun alarm(): TimeInterval? {
		return null
	}

	init {
		uuidRealm = SuperId.uuidBase62()

		// Placeholder in the YYYYMMDD form, 1 January 1970, until a caller sets the real day.
		dateRealm = 19700101
		// Starts as an empty unmanaged list so addBreak can append before the object is saved.
		breaksRealm = RealmList()

		// Default values
		abbreviationRealm = ""
		colorRealm = Constants.COLOR_EVENT_DEFAULT
	}

	override fun updateCloudIdRealm(cloudId: String?) {
		cloudIdRealm = cloudId
	}

	override fun updateCloudInSyncRealm(inSync: Boolean) {
		cloudInSyncRealm = inSync
	}

	override fun updateCloudLastModifiedRealm(cloudLastModified: Double) {
		cloudLastModifiedRealm = cloudLastModified
	}

	override fun updateDeletedRealm(deleted: Boolean) {
		deletedRealm = deleted
	}

	override fun updateLocalLastModifiedRealm(localLastModified: Double) {
		localLastModifiedRealm = localLastModified
	}

	override fun updateUuidRealm(uuid: String) {
		uuidRealm = uuid
	}

	override fun updateLocation(location: LocationRealm?) {
		locationRealm = location
	}

	/**
	 * Appends without checking for duplicates; on a managed event this must run inside a Realm
	 * write transaction.
	 */
	override fun addBreak(breakObject: BreakRealm) {
		breaksRealm.add(breakObject)
	}

	override fun clearBreaks() {
		breaksRealm.clear()
	}
}
