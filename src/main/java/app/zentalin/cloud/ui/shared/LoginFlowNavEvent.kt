/*
 * Sealed set of two singleton navigation events, allowing exhaustive when matching.
 */
package app.zentalin.cloud.ui.shared

sealed interface LoginFlowNavEvent {
	data object CloseActivity : LoginFlowNavEvent
	data object PopBackToRoot : LoginFlowNavEvent
}
