/*
 * Resolves event uuids to their database row ids through the event DAO.
 */
package app.zentalin.event.data

internal class FindIdsForUuids(
    private val repository: ZentalinEventRepositoryImpl,
) {
    suspend operator fun invoke(uuids: kotlin.collections.List<String>): kotlin.collections.List<Long> =
        repository.eventDao.findIdsForUuids(uuids)
}
