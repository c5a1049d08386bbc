package app.zentalin.common.data.dummy

import app.zentalin.shared.domain.models.Location

/**
 * Only built from a Location; every property, including the address1 placeholder, is overwritten
 * by the constructor.
 */
class LocationDummy {
    var address1 = "address1Dummy"
        private set
    var address2: String?
        private set
    var longitude: Double
        private set
    var latitude: Double
        private set
    var viewport: Double
        private set

    constructor(location: Location) {
        address1 = location.address1
        address2 = location.address2
        longitude = location.longitude
        latitude = location.latitude
        viewport = location.viewport
    }
}
