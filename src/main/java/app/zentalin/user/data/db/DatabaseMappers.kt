/*
 * Converts user and device records between their database tables and domain models, in both
 * directions. A user row's id is dropped when read and must be supplied by the caller when writing
 * back. Device fields map one to one.
 */
package app.zentalin.user.data.db

import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.user.domain.Device
import app.zentalin.user.domain.User

/**
 * Null first name, last name or country become empty strings, so a round trip through toData
 * stores "" rather than null.
 */
fun UserTable.toDomain(): User {
    return User(
        userId = userId,
        username = username,
        firstName = firstName ?: "",
        lastName = lastName ?: "",
        country = country ?: "",
        hasPro = hasPro
    )
}

fun User.toData(remoteId: Long): UserTable {
    return UserTable(
        id = remoteId,
        userId = userId,
        username = username,
        firstName = firstName,
        lastName = lastName,
        country = country,
        hasPro = hasPro
    )
}

fun DeviceTable.toDomain(): Device {
    return Device(
        deviceId = deviceId,
        pushToken = pushToken,
        locale = locale,
        appVersion = appVersion,
        sharedCalendarSelection = sharedCalendarSelection
    )
}

fun Device.toData(): DeviceTable {
    return DeviceTable(
        deviceId = deviceId,
        pushToken = pushToken,
        locale = locale,
        appVersion = appVersion,
        sharedCalendarSelection = sharedCalendarSelection,
    )
}
