/*
 * Describes a repeating rotation spanning a number of days, where each RotationDay lists the
 * template ids for one day; as a CloudObject it carries sync state, and a new instance gets a
 * random uuid by default.
 */
package app.zentalin.calendar.domain.models

import app.zentalin.common.domain.model.CloudObject
import app.zentalin.common.utils.Constants
import java.util.UUID

data class Rotation(
    override val uuid: String = UUID.randomUUID().toString(),
    override val cloudId: String? = null,
    override val cloudInSync: Boolean = false,
    override val localLastModified: Double = 0.0,
    override val cloudLastModified: Double = 0.0,
    private val cloudClassName: String = Constants.CLOUD_NAME_TEMPLATE_ROTATION,
    override val deleted: Boolean,
    val title: String,
    val days: Int,
    var sortOrder: Int,
    val templateDays: List<RotationDay>
) : CloudObject
