package app.zentalin.common.data.rest

/**
 * Shared acknowledgement body. Only the "result" string is mapped.
 */
data class OkResponse(val result: String)
