/*
 * Inline class keeping user ids apart from plain strings; kotlinx.serialization encodes it as the
 * bare string.
 */
package app.zentalin.sharing.domain.models

import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class AuthorizedUserId(val value: String)
