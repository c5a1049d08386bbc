package app.zentalin.notification.domain

/**
 * An interface to store and provide a list of pending local alarm requests.
 */
interface AlarmRequestRepository {
    /**
     * Update the list of pending alarm requests.
     */
    suspend fun updateScheduledAlarmRequests(requests: Set<AlarmRequest>)
    /**
     * A successful result may still hold null, which is distinct from an empty list; callers must
     * handle both.
     */
    suspend fun getScheduledAlarmRequests(): Set<AlarmRequest>
    suspend fun alarmRequestCompleted(alarmRequestId: String)
}
