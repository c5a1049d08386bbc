package app.zentalin.common.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * invoke casts the receiver, which must be a TabBarViewModel or a ClassCastException is thrown.
 */
internal class HandleUiEventReference(o: Any) : FunctionReferenceImpl(
    1,
    o,
    TabBarViewModel::class.java,
    "handleUiEvent",
    "handleUiEvent(Lapp/zentalin/common/ui/TabBarUiEvent;)V",
    0,
), (TabBarUiEvent) -> Unit {

    override fun invoke(event: TabBarUiEvent) {
        (receiver as TabBarViewModel).handleUiEvent(event)
    }
}
