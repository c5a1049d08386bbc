/*
 * Models the three kinds of row a location sheet can list, each with a string key built from its
 * variant and content.
 */
package app.zentalin.common.ui.components

import app.zentalin.location.data.PlacePrediction
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.locationText

sealed interface LocationSheetItem {
    /**
     * Keys carry a variant prefix, so a Recent never shares a key with a Prediction.
     */
    val key: String

    data class Raw(val location: Location) : LocationSheetItem {
        override val key: String = "raw"
    }

    data class Recent(val location: Location) : LocationSheetItem {
        override val key: String = "recent_${location.locationText()}"
    }

    data class Prediction(val prediction: PlacePrediction) : LocationSheetItem {
        override val key: String = "prediction_${prediction.placeId}"
    }
}
