package app.zentalin.common.utils

/**
 * Combined result for a set of permissions.
 */
sealed interface PermissionState {

    data object Granted : PermissionState

    /** Permission denied by the user. */
    data class Denied(

        /**
         * Indicates whether further requests can be made in-app to the user.
         */
        val mayRequest: Boolean,
    ) : PermissionState
}
