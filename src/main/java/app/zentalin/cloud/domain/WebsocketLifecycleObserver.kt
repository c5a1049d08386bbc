/*
 * Ties the live-query websocket to a lifecycle owner: start registers the live query and stop
 * disconnects it, each only when the user repository returns a user. The other callbacks only
 * defer to the defaults.
 */
package app.zentalin.cloud.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.zentalin.cloud.websocket.WebSocketDelegator
import app.zentalin.common.utils.Log
import app.zentalin.user.domain.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class WebsocketLifecycleObserver(
    private val userRepository: UserRepository,
    private val webSocketDelegator: WebSocketDelegator,
    private val appScope: CoroutineScope
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.d("WebsocketLifecycleObserver onStart")
        // Launched on the app scope, so onStart returns before the user lookup finishes, and
        // nothing orders this job against the one onStop launches.
        appScope.launch {
            userRepository.getUser().let {
                if (it != null) webSocketDelegator.registerLiveQuery()
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        Log.d("WebsocketLifecycleObserver onStop")
        // Same user check as onStart, in its own coroutine, so onStop returns without waiting for
        // the disconnect.
        appScope.launch {
            userRepository.getUser().let {
                if (it != null) webSocketDelegator.disconnectLiveQuery()
            }
        }
    }
}
