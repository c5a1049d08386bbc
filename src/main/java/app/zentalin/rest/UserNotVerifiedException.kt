/*
 * A NetworkException subtype that passes its message straight to the superclass constructor.
 */
package app.zentalin.rest

class UserNotVerifiedException(message: String) : NetworkException(message)
