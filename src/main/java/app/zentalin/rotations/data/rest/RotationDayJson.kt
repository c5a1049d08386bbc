/*
 * Wire form of one rotation day, built from a RotationDay, with its templateIds stored under
 * templates.
 */
package app.zentalin.rotations.data.rest

import app.zentalin.rotations.domain.models.RotationDay
import kotlinx.serialization.Serializable

@Serializable
class RotationDayJson {
    var day: Int = 0
    var templates: List<String> = emptyList()

    constructor(rotationDay: RotationDay) {
        day = rotationDay.day
        templates = rotationDay.templateIds
    }
}
