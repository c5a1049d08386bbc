package app.zentalin.common.utils

/**
 * notOnServer is null, so a null cloud id marks a record with no server copy.
 */
object CloudId {

    /**
     * Cloud id of a record that is not on the server.
     */
    val notOnServer: String? = null

}
