/*
 * Wraps an id string in its own inline type, which kotlinx.serialization encodes as the bare
 * string.
 */
package app.zentalin.calendar.domain.models

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class OwnerUserId(val value: String)
