/*
 * Holds the accept-invite screen's state inputs: invite details, proposed colour, created calendar
 * owner, loading flags and errors.
 */
package app.zentalin.sharing.ui.accept

import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.common.utils.Constants
import app.zentalin.sharing.domain.models.InviteDetails

/**
 * Every field has a default, so Inputs() is the empty starting state, with potentialColor set to
 * the first shared-calendar colour.
 */
internal data class Inputs(
    val inviteDetails: InviteDetails? = null,
    val potentialColor: String = Constants.COLORS_SHARED_CALENDARS.first(),
    val createdCalendarOwnerUserId: OwnerUserId? = null,
    val loadInviteError: Throwable? = null,
    val acceptInviteLoading: Boolean = false,
    val acceptInviteError: Throwable? = null,
    val errorRetryLoading: Boolean = false,
)
