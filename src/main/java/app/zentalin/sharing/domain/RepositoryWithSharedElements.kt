package app.zentalin.sharing.domain

import app.zentalin.calendar.domain.models.OwnerUserId

/**
 * Implemented by repositories whose elements can be tied to a sharing owner's user id.
 */
interface RepositoryWithSharedElements {
    /**
     * deletes all elements of this repository, that are connected to [ownerUserId]
     */
    suspend fun deleteAllSharedElementsForOwner(ownerUserId: OwnerUserId)

    suspend fun cascadeSharedElements()
}
