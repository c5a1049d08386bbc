/*
 * Gives Rive file controller listeners empty handlers for state changes, pauses and loops, so a
 * subclass overrides only the ones it needs.
 */
package app.zentalin.purchases.paywall.ui.components

import app.rive.runtime.kotlin.controllers.RiveFileController
import app.rive.runtime.kotlin.core.PlayableInstance

abstract class PaywallRiveAnimationListener : RiveFileController.Listener {
    override fun notifyStateChanged(stateMachineName: String, stateName: String) {

    }

    override fun notifyPause(animation: PlayableInstance) {

    }

    override fun notifyLoop(animation: PlayableInstance) {

    }
}
