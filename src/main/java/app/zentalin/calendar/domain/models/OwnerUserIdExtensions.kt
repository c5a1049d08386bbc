/*
 * Wraps a String as an OwnerUserId, unchecked; Java callers reach it through OwnerUserIdKt.
 */
@file:JvmName("OwnerUserIdKt")

package app.zentalin.calendar.domain.models

fun String.toOwnerUserId(): OwnerUserId {
    return OwnerUserId(this)
}
