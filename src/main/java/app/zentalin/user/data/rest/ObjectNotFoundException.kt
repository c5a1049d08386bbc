/*
 * Network exception subtype whose message is the fixed text passed to NetworkException.
 */
package app.zentalin.user.data.rest

import app.zentalin.common.data.rest.NetworkException

class ObjectNotFoundException : NetworkException("Authentication failed")
