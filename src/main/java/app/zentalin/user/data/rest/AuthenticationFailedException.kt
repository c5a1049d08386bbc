/*
 * Network exception type with the fixed message "Authentication failed".
 */
package app.zentalin.user.data.rest

import app.zentalin.common.data.rest.NetworkException

class AuthenticationFailedException : NetworkException("Authentication failed")
