/*
 * Maps alarm requests to and from database rows, storing the type as its enum name.
 */
package app.zentalin.notification.data

import app.zentalin.notification.data.db.AlarmRequestTable
import app.zentalin.notification.domain.AlarmRequest

fun AlarmRequest.toData() = AlarmRequestTable(id, type.name, triggerTime, notificationUuid, title, body, eventUuid, recurrenceInstanceDateInt)

/**
 * Unknown type names make valueOf throw; a null stored body reads as empty.
 */
fun AlarmRequestTable.toDomain() = AlarmRequest(id, AlarmRequest.Type.valueOf(type), triggerTime, notificationUuid, title, body ?: "", eventUuid, recurrenceInstanceDateInt)
