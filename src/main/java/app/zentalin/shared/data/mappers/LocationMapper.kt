/*
 * Converts a Location between its REST form, which uses short names such as lon and vport, and its
 * domain and database forms, which share full names. Values pass through without checks.
 */
package app.zentalin.shared.data.mappers

import app.zentalin.shared.data.db.LocationTable
import app.zentalin.shared.data.rest.LocationJson
import app.zentalin.shared.domain.models.Location

fun LocationJson.toDomain() = Location(
    address1 = addr1,
    address2 = addr2,
    longitude = lon,
    latitude = lat,
    viewport = vport
)

fun Location.toJson() = LocationJson(
    addr1 = address1,
    addr2 = address2,
    lon = longitude,
    lat = latitude,
    vport = viewport
)

fun LocationTable.toDomain() = Location(
    address1 = address1,
    address2 = address2,
    longitude = longitude,
    latitude = latitude,
    viewport = viewport
)

/**
 * Only the five location fields are set, so any other LocationTable fields take their own
 * defaults.
 */
fun Location.toData() = LocationTable(
    address1 = address1,
    address2 = address2,
    longitude = longitude,
    latitude = latitude,
    viewport = viewport
)
