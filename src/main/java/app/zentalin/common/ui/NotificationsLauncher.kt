/*
 * Turns notification-center messages into UI actions on the tab bar activity. Depending on the
 * message, it shows a toast, selects a tab, opens the invite sheet or the search screen, opens the
 * drawer with a calendar selection, or shows the popup service's next popup. run collects the
 * notifications flow only while the activity's lifecycle is at least the given state, and handles
 * messages one at a time. Each handled message is marked consumed after its UI work, while message
 * types that reach the else branch are left unconsumed.
 */
package app.zentalin.common.ui

import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import app.zentalin.R
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.popups.PopupOrigin
import app.zentalin.common.ui.components.showFragment
import app.zentalin.main.DeeplinkScreen
import app.zentalin.main.di.appModuleInstance
import app.zentalin.search.ui.CalendarSearchFragment
import app.zentalin.sharing.ui.accept.AcceptInviteSheet

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NotificationsLauncher(
    private val activity: ComponentActivity,
    private val state: Lifecycle.State,
    private val tabbarActivity: TabbarActivity,
) {

    /**
     * Suspends until the activity is destroyed, so callers start it in its own coroutine. Whenever
     * the lifecycle falls below state the collection is cancelled, and it restarts when the state
     * is reached again.
     */
    suspend fun run() {
        activity.repeatOnLifecycle(state) {
            // Messages are handled sequentially, so a delay inside one branch holds back the next
            // message until that branch finishes.
            tabbarActivity.notificationCenter.notifications.collect { notification ->
                    when (notification) {
                        is NotificationMessage.ProFeaturesActivated -> {
                            Toast.makeText(
                                tabbarActivity,
                                R.string.paywall_pro_activated,
                                Toast.LENGTH_LONG
                            ).show()
                            tabbarActivity.notificationCenter.consumed(notification)
                        }
                        is NotificationMessage.InviteReceived -> {
                            // Queues a pop of the top back-stack entry so a screen sitting over
                            // the tabs is closed before switching to the Calendar tab.
                            tabbarActivity.supportFragmentManager.popBackStack()
                            tabbarActivity.tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(Tab.Calendar))

                            // If the lifecycle drops below state during this 300 ms wait, the
                            // coroutine is cancelled here, and neither the sheet nor the consumed
                            // call below runs.
                            delay(300)

                            tabbarActivity.supportFragmentManager.showFragment(
                                AcceptInviteSheet(
                                    token = notification.inviteToken
                                )
                            )
                            tabbarActivity.notificationCenter.consumed(notification)
                        }
                        is NotificationMessage.OpenScreenFromDeeplink -> {
                            tabbarActivity.supportFragmentManager.popBackStack()
                            // Both deeplink targets pop the top back-stack entry first and then
                            // pick a tab; only Search does further work.
                            when (notification.screen) {
                                DeeplinkScreen.InvitesList -> {
                                    tabbarActivity.tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(Tab.Sharing))
                                    tabbarActivity.notificationCenter.consumed(notification)
                                }
                                DeeplinkScreen.Search -> {
                                    tabbarActivity.tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(Tab.Calendar))
                                    delay(300)

                                    // check if search is available
                                    val searchAvailable =
                                        appModuleInstance.searchModule.zentalinSearchService.isAvailable()
                                    // When search is unavailable the user is left on the Calendar
                                    // tab, and the notification is consumed either way.
                                    if (searchAvailable) {
                                        CalendarSearchFragment.showIn(tabbarActivity.supportFragmentManager)
                                    }

                                    // consume notification
                                    tabbarActivity.notificationCenter.consumed(notification)
                                }
                            }
                        }
                        is NotificationMessage.OpenCalendarMenu -> {
                            // Unlike the other navigation branches, this one does not pop the back
                            // stack before opening the drawer.
                            delay(300)

                            // open drawer
                            tabbarActivity.openDrawer()

                            // select the owner's calendar after a short delay
                            if (notification.ownerUserId != null) {
                                // The selection runs in a separate coroutine on the activity's
                                // lifecycleScope, so the 500 ms wait does not block collection and
                                // the notification is consumed at once. Counting from receipt, the
                                // calendar is selected after about 300 + 500 = 800 ms.
                                tabbarActivity.lifecycleScope.launch {
                                    delay(500)
                                    tabbarActivity.sharedCalendarRepository.updateCalendarsSelected(
                                        notification.ownerUserId,
                                        true
                                    )
                                }
                            }

                            // consume notification
                            tabbarActivity.notificationCenter.consumed(notification)
                        }

                        is NotificationMessage.OpenInvitesListAfterTooltip -> {
                            // Same navigation as the InvitesList deeplink: pop the top entry, then
                            // switch to the Sharing tab.
                            tabbarActivity.supportFragmentManager.popBackStack()
                            tabbarActivity.tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(Tab.Sharing))

                            // consume notification
                            tabbarActivity.notificationCenter.consumed(notification)
                        }

                        is NotificationMessage.UserInteractedWithCalendar -> {
                            tabbarActivity.supportFragmentManager.popBackStack()
                            // The top entry is popped and the drawer closed before a popup is
                            // chosen and shown.
                            tabbarActivity.closeDrawer()

                            // determine next popup
                            val originEvent = PopupOrigin.AfterInteractedWithCalendar
                            // The origin tells the popup service which moment the next popup is
                            // chosen for; its result goes straight to showPopup along with the
                            // activity.
                            val popupResult =
                                tabbarActivity.popupService.determineNextPopup(originEvent)
                            tabbarActivity.popupService.showPopup(
                                popupResult,
                                tabbarActivity
                            )

                            // consume notification
                            tabbarActivity.notificationCenter.consumed(notification)
                        }

                        else -> {}
                    }
                }
        }
    }

}
