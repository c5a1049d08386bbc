/*
 * Lists the ways a login conflict can be resolved, each with an icon, a title resource and a
 * confirmation flag.
 */
package app.zentalin.cloud.domain.models

import app.zentalin.R

enum class LoginConflictResolveOption(val icon: Int, val title: Int, val needsConfirmation: Boolean) {
    /**
     * Merge alone skips confirmation; KeepLocal and KeepCloud require it.
     */
    Merge(
        R.drawable.icon_cloud_and_iphone,
        title = R.string.login_conflict_keep_both,
        needsConfirmation = false,
    ),
    KeepLocal(
        R.drawable.icon_iphone,
        title = R.string.login_conflict_keep_local,
        needsConfirmation = true,
    ),
    KeepCloud(
        R.drawable.icon_cloud,
        title = R.string.login_conflict_keep_cloud,
        needsConfirmation = true,
    ),
}
