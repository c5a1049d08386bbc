/*
 * Base Rive controller listener that stubs the state-change, loop and pause callbacks with no-ops,
 * leaving the remaining callbacks to subclasses.
 */
package app.zentalin.purchase.paywall.ui.components

import app.rive.runtime.kotlin.controllers.RiveFileController
import app.rive.runtime.kotlin.core.PlayableInstance

abstract class PaywallRiveAnimationListener : RiveFileController.Listener {

    override fun notifyStateChanged(stateMachineName: String, stateName: String) {
        // NOOP
    }

    override fun notifyLoop(animation: PlayableInstance) {
        // NOOP
    }

    override fun notifyPause(animation: PlayableInstance) {
        // NOOP
    }

    /**
     * Delegates to the interface's default behaviour instead of a no-op stub.
     */
    override fun notifyAdvance(elapsed: Float) {
        super.notifyAdvance(elapsed)
    }
}
