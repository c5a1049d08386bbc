/*
 * On every resume of the observed lifecycle, launches work on the app scope that first refreshes
 * the user and then refreshes the pro status.
 */
package app.zentalin.purchase.verification.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.UserService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProVerificationLifecycleObserver(
    private val appScope: CoroutineScope,
    private val proVerificationRepository: ProVerificationRepository,
    private val userRepository: UserRepository,
    private val userService: UserService
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        appScope.launch {
            // Users without an account skip the user update, but the pro status update still runs
            // for them.
            if(userRepository.hasAccount()){
                userService.updateUser()
            }
            proVerificationRepository.updateProStatus()
        }
    }
}
