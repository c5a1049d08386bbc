/*
 * Converts device rows to domain Device objects and back, copying every field by name.
 */
package app.zentalin.cloud.data.mappers

import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.cloud.domain.LoginType
import app.zentalin.cloud.domain.models.Device

/**
 * Login type is rebuilt with LoginType.fromValue, so a round trip through toData keeps it only if
 * fromValue is the inverse of value.
 */
fun DeviceTable.toDomain(): Device = Device(
    deviceId = deviceId,
    pushToken = pushToken,
    locale = locale,
    appVersion = appVersion,
    sharedCalendarSelection = sharedCalendarSelection,
    loginType = LoginType.fromValue(loginType),
    profession = profession
)

fun Device.toData(): DeviceTable = DeviceTable(
    deviceId = deviceId,
    pushToken = pushToken,
    locale = locale,
    appVersion = appVersion,
    sharedCalendarSelection = sharedCalendarSelection,
    loginType = loginType.value,
    profession = profession
)
