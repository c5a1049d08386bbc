@file:JvmName("AuthorizedUserDetailsActivityKt")

package app.zentalin.sharing.ui.invites

import android.app.Activity
import android.content.Intent

import app.zentalin.common.ui.theme.startSlideActivity
import app.zentalin.sharing.domain.models.AuthorizedUserId

/**
 * Starts AuthorizedUserDetailsActivity for one user through startSlideActivity.
 */
fun Activity.showAuthorizedUserDetails(userId: AuthorizedUserId) {
    val intent = Intent(
        /* packageContext = */ this,
        /* cls = */ AuthorizedUserDetailsActivity::class.java
    )
    // This key must match the one read in AuthorizedUserDetailsActivity.onCreate, or that activity
    // closes immediately.
    intent.putExtra("authorizedUserId", userId.value)
    startSlideActivity(intent)
}
