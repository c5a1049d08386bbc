/*
 * Wipes all locally stored sync data through the general DAO, table by table, then resets the
 * calendars through the repository.
 */
package app.zentalin.cloud.data

internal class DeleteLocalDataStep(
    private val repository: CloudSyncRepositoryImpl
) {
    suspend operator fun invoke() {
        repository.generalDao.deleteAllEvents()
        repository.generalDao.deleteAllTemplates()
        repository.generalDao.deleteAllRotations()
        repository.generalDao.deleteAllRotationDays()
        repository.generalDao.deleteAllReports()
        repository.generalDao.deleteAllBreaks()
        repository.generalDao.deleteAllUsers()
        repository.generalDao.deleteAllDevices()
        repository.generalDao.deleteAllInvites()
        repository.generalDao.deleteAllAuthorizedUsers()
        // This runs only after every general DAO table has been cleared.
        repository.resetCalendars()
    }
}
