package app.zentalin.calendar.ui.detail

import android.app.Activity
import android.content.Intent
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.ui.theme.startSlideActivity

/**
 * Opens the details of a shared calendars owner; OwnerUserDetailsActivity reads the
 * "ownerUserId" extra.
 */
fun showOwnerUserDetails(prefilledUserId: OwnerUserId, hostActivity: Activity) {
    val intent = Intent(hostActivity, OwnerUserDetailsActivity::class.java)
    intent.putExtra("ownerUserId", prefilledUserId.value)
    hostActivity.startSlideActivity(intent)
}
