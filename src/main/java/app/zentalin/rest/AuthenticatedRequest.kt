/*
 * Marks service methods whose requests AuthInterceptor must authenticate; kept at runtime for
 * reflection.
 */
package app.zentalin.rest

@Retention(AnnotationRetention.RUNTIME)
annotation class AuthenticatedRequest
