/*
 * Maps rotations received as REST JSON into domain models, and serializes a rotation's days back
 * into a JSON array string. Any rotation built from JSON is marked as synced with the cloud.
 */
package app.zentalin.rotations.data.rest

import app.zentalin.event.domain.models.Rotation
import app.zentalin.event.domain.models.RotationDay
import app.zentalin.cloud.data.rest.cloudLastModified
import app.zentalin.cloud.data.rest.localLastModified

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * cloudId is fixed to "1" and cloudInSync to true. A null title becomes an empty string, and each
 * day from templateDays() gets this rotation's uuid.
 */
internal fun RotationJson.toDomain() = Rotation(
    uuid = uuid,
    cloudId = "1",
    cloudInSync = true,
    localLastModified = localLastModified(),
    cloudLastModified = cloudLastModified(),
    title = title ?: "",
    days = days,
    sortOrder = sortOrder,
    templateDays = templateDays().map { RotationDay(rotationUuid = uuid, templateIds = it.templateIds, day = it.day) },
    deleted = deleted,
)

/**
 * The JSON field templates becomes the domain templateIds.
 */
internal fun RotationDayJson.toDomain(rotationUuid:String) = RotationDay(
    rotationUuid = rotationUuid,
    day = day,
    templateIds = templates,
)

/**
 * An empty list returns the literal "[]". Otherwise each day is rebuilt as the rotations-domain
 * RotationDay and wrapped in RotationDayJson. encodeDefaults makes fields left at their defaults
 * appear in the output too.
 */
internal fun Rotation.templateDaysToJson() =
    if(templateDays.isEmpty()) "[]"
    else Json { encodeDefaults = true }.encodeToString(
        ListSerializer(RotationDayJson.serializer()),
        templateDays.map { RotationDayJson(app.zentalin.rotations.domain.models.RotationDay(it.rotationUuid, it.templateIds, it.day)) }
    )
