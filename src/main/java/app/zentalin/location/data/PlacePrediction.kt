package app.zentalin.location.data

/**
 * One place suggestion of the Places autocomplete: address1 is its name or street, address2 the
 * rest of the address (null when there is none).
 */
data class PlacePrediction(
    val placeId: String,
    val address1: String,
    val address2: String?,
)
