/*
 * Converts between the device database row and the domain Device model. Every field is copied as
 * is, except loginType, which is stored as its raw value and rebuilt with LoginType.fromValue.
 */
package app.zentalin.cloud.data.mappers

import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.cloud.domain.LoginType
import app.zentalin.cloud.domain.models.Device

fun DeviceTable.toDomain() = Device(
    deviceId = deviceId,
    pushToken = pushToken,
    locale = locale,
    appVersion = appVersion,
    sharedCalendarSelection = sharedCalendarSelection,
    loginType = LoginType.fromValue(loginType),
    profession = profession,
)

fun Device.toData() = DeviceTable(
    deviceId = deviceId,
    pushToken = pushToken,
    locale = locale,
    appVersion = appVersion,
    sharedCalendarSelection = sharedCalendarSelection,
    loginType = loginType.value,
    profession = profession,
)
