/*
 * Open IOException subclass used as the general network failure, with a message.
 */
package app.zentalin.common.data.rest

import java.io.IOException

open class NetworkException(message: String) : IOException(message)
