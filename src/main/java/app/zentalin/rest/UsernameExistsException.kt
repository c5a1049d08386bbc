/*
 * A NetworkException subtype carrying only a message, which it hands to the parent.
 */
package app.zentalin.rest

class UsernameExistsException(message: String) : NetworkException(message)
