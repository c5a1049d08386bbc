/*
 * Reacts to notification messages on the tab bar activity by showing a toast, switching to the
 * calendar tab, opening sheets or the drawer, or asking the popup service for a popup. Each
 * handled branch reports its message consumed only after its UI work has run. Messages of other
 * types, and deeplinks to screens other than the invites list, are never consumed.
 */
package app.zentalin.common.ui

import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import app.zentalin.R
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.popups.PopupOrigin
import app.zentalin.common.ui.components.showFragment
import app.zentalin.main.DeeplinkScreen
import app.zentalin.sharing.ui.accept.AcceptInviteSheet
import app.zentalin.sharing.ui.invites.list.InvitesListSheet

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class NotificationMessageCollector(private val activity: TabbarActivity) : FlowCollector<NotificationMessage> {
    override suspend fun emit(value: NotificationMessage) {
        if (value is NotificationMessage.ProFeaturesActivated) {
            Toast.makeText(
                activity,
                R.string.paywall_pro_activated,
                Toast.LENGTH_LONG
            ).show()
            activity.notificationCenter.consumed(value)
        } else if (value is NotificationMessage.InviteReceived) {
            with(activity) {
                supportFragmentManager.popBackStack()
                tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(Tab.Calendar))
                // This delay suspends emit, so collection of later messages waits as well; the
                // sheet is shown 300 ms after the tab switch is requested.
                delay(300)
                supportFragmentManager.showFragment(AcceptInviteSheet(value.inviteToken))
                notificationCenter.consumed(value)
            }
        } else if (value is NotificationMessage.OpenScreenFromDeeplink) with(activity) {
            // Every deeplink pops the back stack, but only InvitesList selects a tab, opens a
            // sheet and is consumed.
            supportFragmentManager.popBackStack()
            when (value.screen) {
                DeeplinkScreen.InvitesList -> {
                    tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(Tab.Calendar))
                    InvitesListSheet.showIn(supportFragmentManager)
                    notificationCenter.consumed(value)
                }
                else -> {}
            }
        } else if (value is NotificationMessage.OpenCalendarMenu) with(activity)  {
            delay(300)
            openDrawer()
            // With an owner id, that calendar is marked selected 500 ms later in a separate
            // coroutine, so consumption below does not wait for it.
            value.ownerUserId?.let {
                lifecycleScope.launch {
                    delay(500)
                    activity.sharedCalendarRepository.updateCalendarsSelected(it, true)
                }
            }
            notificationCenter.consumed(value)
        } else if (value is NotificationMessage.OpenInvitesListAfterTooltip) {
            activity.supportFragmentManager.popBackStack()
            activity.tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(Tab.Calendar))
            // Unlike the deeplink path, showIn is given false here.
            InvitesListSheet.showIn(activity.supportFragmentManager, false)
            activity.notificationCenter.consumed(value)
        } else if (value is NotificationMessage.UserInteractedWithCalendar) with(activity) {
            supportFragmentManager.popBackStack()
            closeDrawer()
            // The popup chosen for this origin goes straight to showPopup with the activity.
            popupService.determineNextPopup(PopupOrigin.AfterInteractedWithCalendar).run {
                popupService.showPopup(this, activity)
            }
            notificationCenter.consumed(value)
        }
    }
}
