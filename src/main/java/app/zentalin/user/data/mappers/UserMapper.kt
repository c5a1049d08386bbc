/*
 * Converts users between the domain model and the stored row.
 */
package app.zentalin.user.data.mappers

import app.zentalin.user.data.db.UserTable
import app.zentalin.user.domain.models.User

/**
 * The row id comes from the caller.
 */
fun User.toData(id: Long) =
    UserTable(id = id, userId = userId, username = username, firstName = firstName, lastName = lastName, country = country, hasPro = hasPro)

/**
 * Null name and country columns become empty strings in the domain User.
 */
fun UserTable.toDomain() =
    User(userId = userId, username = username, firstName = firstName ?: "", lastName = lastName ?: "", country = country ?: "", hasPro = hasPro)
