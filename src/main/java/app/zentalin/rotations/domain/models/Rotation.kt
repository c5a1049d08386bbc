/*
 * Holds one rotation together with its cloud sync metadata; new instances get a random UUID,
 * unsynced state and zero timestamps unless given.
 */
package app.zentalin.rotations.domain.models

import app.zentalin.common.domain.model.CloudObject
import java.util.UUID

/**
 * sortOrder is the only field that can be changed in place.
 */
data class Rotation(
    override val uuid: String = UUID.randomUUID().toString(),
    override val cloudId: String? = null,
    override val cloudInSync: Boolean = false,
    override val localLastModified: Double = 0.0,
    override val cloudLastModified: Double = 0.0,
    override val deleted: Boolean,
    val title: String,
    val days: Int,
    var sortOrder: Int,
    val templateDays: List<RotationDay>,
) : CloudObject
