/*
 * Clears cloud sync data from local events, templates, rotations, reports and calendars, resets
 * sync status, then deletes all stored sharing data, awaiting each DAO call in turn.
 */
package app.zentalin.cloud.data

context(repo: CloudSyncRepositoryImpl)
internal suspend fun removeCloudSyncData() {
    repo.cloudSyncDao.removeCloudSyncFromEvents()
    repo.cloudSyncDao.removeCloudSyncFromTemplates()
    repo.cloudSyncDao.removeCloudSyncFromRotations()
    repo.cloudSyncDao.removeCloudSyncFromReports()
    repo.cloudSyncDao.removeCloudSyncFromCalendars()
    // Reached only after every earlier removal call has returned without throwing.
    repo.cloudSyncDao.resetSyncStatusAndLastSyncDate()

    // Clear comprehensive sharing data
    repo.generalDao.deleteAllSharedCalendars()
    repo.generalDao.deleteAllOwnerUsers()
    repo.generalDao.deleteAllSharedEvents()
    repo.generalDao.deleteAllSharedTemplates()
    repo.generalDao.deleteAllInvites()
    repo.generalDao.deleteAllAuthorizedUsers()
    repo.generalDao.deleteAllUsers()
    repo.generalDao.deleteAllDevices()
}
