package app.zentalin.rest

import java.io.IOException

/**
 * Custom exception for server or network issues.
 */
open class NetworkException(message: String) : IOException(message)
