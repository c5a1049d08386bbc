/*
 * Wipes local data table by table through generalDao, then calls resetCalendars last; calendars
 * are not among the tables deleted directly here.
 */
package app.zentalin.cloud.data

internal suspend fun CloudSyncRepositoryImpl.deleteLocalDataInDatabase() {
    generalDao.deleteAllEvents()
    generalDao.deleteAllTemplates()
    generalDao.deleteAllRotations()
    generalDao.deleteAllRotationDays()
    generalDao.deleteAllReports()
    generalDao.deleteAllBreaks()
    generalDao.deleteAllUsers()
    generalDao.deleteAllDevices()
    generalDao.deleteAllInvites()
    generalDao.deleteAllAuthorizedUsers()
    resetCalendars()
}
