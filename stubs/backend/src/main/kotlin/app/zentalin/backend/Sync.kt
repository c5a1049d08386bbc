/*
 * Stand-in for the app's backend (README, "Stand-ins"): cloud sync. v3/crud keeps an account's events, templates,
 * rotations, reports and calendars as the app sends them (Store's UserData, by kind and uuid), each stamped with the
 * server's time as its updatedAt; a deleted one stays, marked deleted, so that other devices learn of it. v2/sync
 * answers what changed since the client's lastSync (an earlier stamp) in the calendars asked for: the account's own,
 * or with ownerUserId those another account shares with it. After a change the account's other devices and the
 * accounts it shares with are told on the web socket.
 */
package app.zentalin.backend

import com.google.gson.JsonObject
import java.time.Instant

/** The kinds of v3/crud and v2/sync, by their JSON names. */
private val kinds = listOf("events", "templates", "templateRotations", "reports", "calendars")

/** Kinds that belong to one calendar (their calendarId); rotations and reports go with the account. */
private val calendarKinds = listOf("events", "templates")

private val JsonObject.deleted get() = get("deleted")?.asBoolean == true
private val JsonObject.updatedAt: Instant get() = Instant.parse(get("updatedAt").asString)

internal fun Backend.syncRoutes() {
    route("POST", "v3/crud", true) { call ->
        val data = store.data(call.account.id)
        val result = mutableMapOf<String, Any>("result" to "ok")
        val calendarIds = mutableSetOf<String>()
        var calendarsChanged = false
        var accountWide = false
        for (kind in kinds) {
            val parts = call.body.getAsJsonObject(kind) ?: continue
            val saved = mutableListOf<String>()
            for (part in listOf("create", "update", "upsert", "delete")) {
                parts.getAsJsonArray(part)?.map { it.asJsonObject.deepCopy() }?.forEach { item ->
                    val uuid = item.get("uuid").asString
                    if (part == "delete") item.addProperty("deleted", true) else saved += uuid
                    item.addProperty("updatedAt", data.stamp().toString())
                    data.of(kind)[uuid] = item
                    when (kind) {
                        "calendars" -> { calendarsChanged = true; calendarIds += uuid }
                        in calendarKinds -> calendarIds += item.get("calendarId").asString
                        else -> accountWide = true
                    }
                }
            }
            result[kind] = saved
        }
        tellChange(call, calendarIds, calendarsChanged, accountWide)
        result
    }

    route("POST", "v2/sync", true) { call ->
        val since = call.optString("lastSync")?.let {
            runCatching { Instant.parse(it) }.getOrElse { throw ApiError(400, "bad.request", "lastSync $it is no time of this server") }
        }
        val owner = call.optString("ownerUserId")?.takeIf { it != call.account.id }
        val share = owner?.let { store.share(it, call.account.id) ?: throw ApiError(403, "not.shared", "This calendar is not shared with you") }
        val asked = call.body.getAsJsonArray("calendarIds")?.map { it.asString }.orEmpty()
        val calendarIds = share?.let { asked.filter(it.calendarIds::contains) } ?: asked
        val data = store.data(owner ?: call.account.id)
        // first sync: what there is; later: what changed since, deleted ones too
        fun changed(kind: String) = data.of(kind).values.filter { item ->
            (kind !in calendarKinds || item.get("calendarId")?.asString in calendarIds) &&
                if (since == null) !item.deleted else item.updatedAt > since
        }
        val result = mutableMapOf<String, Any>("lastSync" to data.stamp().toString())
        // another's calendar: its events and templates only, their notes if the share lets read them
        for (kind in if (share == null) kinds - "calendars" else calendarKinds) result[kind] = changed(kind)
        if (share != null && "NOTES" !in share.readPermissions) {
            result["events"] = changed("events").map { it.deepCopy().apply { remove("note") } }
        }
        result
    }

    route("GET", "calendars", true) { call ->
        store.data(call.account.id).of("calendars").values.filterNot { it.deleted }
    }

    route("POST", "checkCloudData", true) { call ->
        val data = store.data(call.account.id)
        val items = (kinds - "calendars").flatMap { data.of(it).values }.filterNot { it.deleted }
        mapOf("hasCloudData" to items.isNotEmpty(), "eventCount" to data.of("events").values.count { !it.deleted },
            "lastModified" to items.maxOfOrNull { it.updatedAt }?.toString())
    }

    // "keep the local data" at login: the cloud's copy goes (marked deleted), the app then sends its own
    route("POST", "deleteCloudData", true) { call ->
        val data = store.data(call.account.id)
        val calendarIds = data.of("calendars").keys.toSet()
        for (kind in kinds) data.of(kind).values.filterNot { it.deleted }.forEach {
            it.addProperty("deleted", true)
            it.addProperty("updatedAt", data.stamp().toString())
        }
        tellChange(call, calendarIds, true, true)
        mapOf("result" to "ok")
    }
}

/** A new account's calendars, named as createAccount asks: the default job calendar "0" and event calendar "1". */
internal fun Backend.createDefaultCalendars(account: Account, call: Call) {
    val data = store.data(account.id)
    for ((id, kind) in listOf("0" to "Job", "1" to "Event")) data.of("calendars")[id] = JsonObject().apply {
        addProperty("uuid", id)
        addProperty("name", call.optString("default${kind}CalendarName") ?: kind)
        addProperty("type", id.toInt())
        addProperty("color", call.optString("default${kind}CalendarColor") ?: "1d9bf0")
        addProperty("deleted", false)
        addProperty("updatedAt", data.stamp().toString())
    }
}

/**
 * Tells the caller's other devices what changed ("change": the calendars to pull, all of them if [accountWide];
 * calendarsChanged: pull the list too) and each account the caller shares such a calendar with
 * ("sharedCalendarChanged" if the calendar itself changed, else "sharedCalendarEventsChanged").
 */
private fun Backend.tellChange(call: Call, calendarIds: Set<String>, calendarsChanged: Boolean, accountWide: Boolean) {
    if (calendarIds.isEmpty() && !accountWide) return
    val me = call.account.id
    tell(me, "change", "calendarsChanged" to calendarsChanged, "syncCalendarIds" to if (accountWide) emptyList() else calendarIds,
        exceptDevice = call.device.id)
    for (share in store.shares.filter { it.ownerId == me }) {
        val shared = share.calendarIds.filter(calendarIds::contains)
        when {
            shared.isEmpty() -> {}
            calendarsChanged -> tell(share.userId, "sharedCalendarChanged", "ownerUserId" to me)
            else -> tell(share.userId, "sharedCalendarEventsChanged", "ownerUserId" to me, "syncCalendarIds" to shared)
        }
    }
}
