/*
 * Carries a rotation synced with the cloud through CloudObjectJson, with its days held as an
 * encoded JSON string rather than a list.
 */
package app.zentalin.rotations.data.rest

import app.zentalin.cloud.data.rest.CloudObjectJson
import app.zentalin.rotations.data.mappers.toDomain
import app.zentalin.rotations.domain.models.RotationDay
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.Date

// templateDays holds a JSON list of rotation days that templateDays() parses
data class RotationJson(
    override val uuid: String,
    override val updatedAt: Date?,
    override val deleted: Boolean,

    var title: String? = null,
    var days: Int = 0,
    var sortOrder: Int = 0,
    var templateDays: String? = null

) : CloudObjectJson {
    fun templateDays(): List<RotationDay> {
        var templateDays: List<RotationDay> = emptyList()

        // A null or empty string gives an empty list, so a missing templateDays field never
        // reaches the decoder.
        this.templateDays
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                val json = Json {
                    // ignoreUnknownKeys lets day objects carry extra fields without failing the
                    // decode.
                    ignoreUnknownKeys = true
                }

                templateDays = json
                    .decodeFromString(ListSerializer(RotationDayJson.serializer()), it)
                    .map {
                        // Each decoded day takes this rotation's uuid.
                        it.toDomain(uuid)
                    }
            }

        return templateDays
    }
}
