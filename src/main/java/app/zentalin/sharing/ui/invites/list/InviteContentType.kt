/*
 * Lazy-list content type for an index, taken as that invite's simple class name.
 */
package app.zentalin.sharing.ui.invites.list

import app.zentalin.sharing.domain.models.Invite

internal class InviteContentType(private val items: List<Invite>) : (Int) -> String? {
    override fun invoke(index: Int) = items[index]::class.simpleName
}
