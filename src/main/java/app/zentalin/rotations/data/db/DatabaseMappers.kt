/*
 * Converts rotations between the database table types and the domain Rotation and RotationDay
 * models, in both directions. A domain rotation carries its days in templateDays, while a stored
 * day row points to its parent only through the numeric rotationId. Because of this, day
 * conversions need the parent's key passed in: the uuid when reading and the row id when writing.
 */
package app.zentalin.rotations.data.db

import app.zentalin.common.utils.Constants
import app.zentalin.event.domain.models.Rotation
import app.zentalin.event.domain.models.RotationDay

/**
 * The row has no uuid of its own, so the caller supplies the parent rotation's uuid.
 */
internal fun RotationDayTable.toDomain(rotationUuid:String) = RotationDay(
    rotationUuid = rotationUuid,
    day = day,
    templateIds = templateIds
)

/**
 * The domain day's rotationUuid is dropped, and the caller's numeric parent id is stored instead.
 */
internal fun RotationDay.toData(rotationId:Long) = RotationDayTable(
    day = day,
    templateIds = templateIds,
    rotationId = rotationId
)

/**
 * cloudClassName is always the template-rotation constant rather than a stored value. Every child
 * day receives the parent row's rotationUuid.
 */
internal fun RotationWithDays.toDomain() = Rotation(
    uuid = rotation.rotationUuid,
    cloudId = rotation.cloudId,
    cloudInSync = rotation.cloudInSync,
    localLastModified = rotation.localLastModified,
    cloudLastModified = rotation.cloudLastModified,
    cloudClassName = Constants.CLOUD_NAME_TEMPLATE_ROTATION,
    deleted = rotation.deleted,
    title = rotation.title,
    days = rotation.days,
    sortOrder = rotation.sortOrder,
    templateDays = days.map { it.toDomain(rotation.rotationUuid) }
)

/**
 * cloudClassName and templateDays are not written here, so days must be saved separately through
 * RotationDay.toData with this same id.
 */
internal fun Rotation.toData(rotationId:Long) = RotationTable(
    id = rotationId,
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
