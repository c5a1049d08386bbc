/*
 * Function object that forwards each DevSettingsUiEvent to handleUiEvent on the view model it was
 * built with.
 */
package app.zentalin.devtools.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ComposableSingletonsDevSettingsActivityLambda (receiver: Any) : FunctionReferenceImpl(1, receiver,
    DevSettingsViewModel::class.java, "handleUiEvent",
    "handleUiEvent(Lapp/zentalin/devtools/ui/DevSettingsUiEvent;)V", 0), Function1<DevSettingsUiEvent,
        Unit> {
    /**
     * The receiver must be a DevSettingsViewModel, or the cast throws ClassCastException.
     */
    override fun invoke(p1: DevSettingsUiEvent) {
        (receiver as DevSettingsViewModel).handleUiEvent(p1)
    }
}
