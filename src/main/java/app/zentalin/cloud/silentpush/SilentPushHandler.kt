package app.zentalin.cloud.silentpush

/**
 * handleSilentPush suspends, so it must be called from a coroutine.
 */
interface SilentPushHandler {

    /**
     * Handles a received silent push.
     * @param message The processed silent push message.
     */
    suspend fun handleSilentPush(message: SilentPushMessage)
}
