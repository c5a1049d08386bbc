/*
 * Lets callers catch this case apart from other NetworkException kinds; it carries only a message.
 */
package app.zentalin.user.data.rest

import app.zentalin.common.data.rest.NetworkException

class UserNotVerifiedException(message: String) : NetworkException(message)
