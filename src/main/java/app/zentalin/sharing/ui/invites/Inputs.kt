/*
 * Immutable UI state: two loading flags, optional error message and color.
 */
package app.zentalin.sharing.ui.invites

internal data class Inputs(
    val stopSharingLoading: Boolean = false,
    val doneLoading: Boolean = false,
    val errorMessage: String? = null,
    val color: String? = null,
)
