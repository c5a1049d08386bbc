package app.zentalin.sharing.data.api

import app.zentalin.common.data.rest.NetworkException

/** Network error signalling that the requested invite could not be found. */
internal class InviteNotFoundException(message: String) : NetworkException(message)
