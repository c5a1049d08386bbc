package app.zentalin.notification.data

import app.zentalin.common.data.WithTransaction
import app.zentalin.notification.data.db.AlarmRequestDao
import app.zentalin.notification.domain.AlarmRequest
import app.zentalin.notification.domain.AlarmRequestRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AlarmRequestRepositoryImpl(
    private val dao: AlarmRequestDao,
    private val withTransaction: WithTransaction
) : AlarmRequestRepository {

    override suspend fun updateScheduledAlarmRequests(requests: Set<AlarmRequest>): Unit = withContext(Dispatchers.IO) {
        withTransaction {
            // The delete and the insert share one transaction, so the stored set is replaced as a
            // whole, and an empty set leaves the table empty.
            dao.deleteAll()

            dao.insert(requests.map { it.toData() })
        }
    }

    override suspend fun getScheduledAlarmRequests(): Set<AlarmRequest> = withContext(Dispatchers.IO) {
        // toSet drops any rows that map to equal AlarmRequest values.
        dao.findAll().map { it.toDomain() }.toSet()
    }

    override suspend fun alarmRequestCompleted(alarmRequestId: String): Unit = withContext(Dispatchers.IO) {
        dao.delete(alarmRequestId)
    }
}
