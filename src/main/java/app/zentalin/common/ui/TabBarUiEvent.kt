/*
 * Tab bar events for TabBarViewModel; SelectTab is the only one.
 */
package app.zentalin.common.ui

sealed interface TabBarUiEvent {
    data class SelectTab(val tab: Tab) : TabBarUiEvent
}
