/*
 * Supplies do-nothing handlers for the Rive controller listener callbacks listed here, so a
 * subclass overrides only the ones it needs.
 */
package app.zentalin.purchase.paywall.ui.components

import app.rive.runtime.kotlin.controllers.RiveFileController
import app.rive.runtime.kotlin.core.PlayableInstance

abstract class DefaultRiveAnimationListener : RiveFileController.Listener {
    override fun notifyPlay(animation: PlayableInstance) {}
    override fun notifyPause(animation: PlayableInstance) {}
    override fun notifyStateChanged(stateMachineName: String, stateName: String) {}
    /**
     * Unlike the other callbacks, this one delegates to the interface's own default body.
     */
    override fun notifyAdvance(elapsed: Float) {
        super.notifyAdvance(elapsed)
    }
    override fun notifyLoop(animation: PlayableInstance) {}
}
