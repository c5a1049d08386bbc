/*
 * Converts rotations between the REST JSON model, the database rows and the domain model. Days
 * take a different form in each: an encoded JSON string in RotationJson, separate RotationDayTable
 * rows in RotationWithDays, and a RotationDay list in the domain. templateDaysToJson and
 * RotationJson.templateDays convert the string form, while the table mappers take the parent's id
 * or uuid from the caller.
 */
package app.zentalin.rotations.data.mappers

import app.zentalin.cloud.data.rest.cloudLastModified
import app.zentalin.cloud.data.rest.localLastModified
import app.zentalin.rotations.data.db.RotationDayTable
import app.zentalin.rotations.data.db.RotationTable
import app.zentalin.rotations.data.db.RotationWithDays
import app.zentalin.rotations.data.rest.RotationDayJson
import app.zentalin.rotations.data.rest.RotationJson
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.rotations.domain.models.RotationDay
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * A rotation read from JSON is marked as in sync with the cloud, and a null title becomes an empty
 * string.
 */
fun RotationJson.toDomain(): Rotation {
    return Rotation(
        uuid = uuid,
        cloudId = "1",
        cloudInSync = true,
        localLastModified = localLastModified(),
        cloudLastModified = cloudLastModified(),
        deleted = deleted,
        title = title ?: "",
        days = days,
        templateDays = templateDays(),
        sortOrder = sortOrder
    )
}

/**
 * Days are packed into one JSON string by templateDaysToJson, and updatedAt is left null.
 */
fun Rotation.toJson(): RotationJson {
    return RotationJson(
        uuid = uuid,
        updatedAt = null,
        deleted = deleted,
        title = title,
        days = days,
        sortOrder = sortOrder,
        templateDays = templateDaysToJson()
    )
}

/**
 * templateDays are not part of this row; days are mapped on their own by RotationDay.toData.
 */
fun Rotation.toData(id: Long): RotationTable {
    return RotationTable(
        id = id,
        rotationUuid = uuid,
        cloudId = cloudId,
        cloudInSync = cloudInSync,
        deleted = deleted,
        localLastModified = localLastModified,
        cloudLastModified = cloudLastModified,
        title = title,
        days = days,
        sortOrder = sortOrder
    )
}

fun RotationWithDays.toDomain(): Rotation {
    // Each day row is given the parent rotation's uuid, so the domain days point back to this
    // rotation.
    val cellsDomain = days.map {
        it.toDomain(rotationUuid = rotation.rotationUuid)
    }

    return Rotation(
        uuid = rotation.rotationUuid,
        cloudId = rotation.cloudId,
        cloudInSync = rotation.cloudInSync,
        localLastModified = rotation.localLastModified,
        cloudLastModified = rotation.cloudLastModified,
        deleted = rotation.deleted,
        title = rotation.title,
        days = rotation.days,
        sortOrder = rotation.sortOrder,
        templateDays = cellsDomain
    )
}

fun RotationDayTable.toDomain(rotationUuid: String): RotationDay {
    return RotationDay(
        rotationUuid = rotationUuid,
        templateIds = templateIds,
        day = day
    )
}

fun RotationDayJson.toDomain(rotationUuid: String): RotationDay {
    return RotationDay(
        rotationUuid = rotationUuid,
        templateIds = templates,
        day = day
    )
}

/**
 * The id passed in links the day to its rotation row as rotationId.
 */
fun RotationDay.toData(id: Long): RotationDayTable {
    return RotationDayTable(
        day = this.day,
        templateIds = this.templateIds,
        rotationId = id
    )
}

fun Rotation.templateDaysToJson(): String {
    // An empty list returns "[]" without building a Json instance, and RotationJson.templateDays
    // decodes it back to an empty list.
    if (templateDays.isEmpty()) {
        return "[]"
    }

    val json = Json {
        // encodeDefaults keeps fields equal to their defaults, so a day with day 0 and no
        // templates still encodes as {"day":0,"templates":[]}.
        encodeDefaults = true
    }

    return json.encodeToString(
        ListSerializer(RotationDayJson.serializer()),
        templateDays.map { RotationDayJson(it) }
    )
}
