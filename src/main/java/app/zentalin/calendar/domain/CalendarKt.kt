/*
 * Wraps any String as an OwnerUserId, in the JVM class CalendarKt.
 */
@file:JvmName("CalendarKt")

package app.zentalin.calendar.domain

fun String.toOwnerUserId() = OwnerUserId(this)
