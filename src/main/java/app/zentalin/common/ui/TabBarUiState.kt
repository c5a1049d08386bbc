/*
 * Defaults show Calendar selected, the bar enabled and nothing unread.
 */
package app.zentalin.common.ui

data class TabBarUiState(
    val selectedTab: Tab = Tab.Calendar,
    val enabled: Boolean = true,
    val sharingUnreadCount: Int = 0
)
