/*
 * Wraps an owner's id String in a serializable inline value class that is kept apart from plain
 * strings.
 */
package app.zentalin.calendar.domain

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class OwnerUserId(val value: String)
