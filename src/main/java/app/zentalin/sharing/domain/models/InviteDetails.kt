/*
 * Pairs a name with its initials, both stored as plain strings.
 */
package app.zentalin.sharing.domain.models

data class InviteDetails(val name: String, val initials: String)
