/*
 * Network failure raised whenever credentials are missing or the refresh is rejected.
 */
package app.zentalin.rest

class AuthenticationFailedException: NetworkException("Authentication failed")
