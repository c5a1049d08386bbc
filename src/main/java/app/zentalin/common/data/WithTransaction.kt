package app.zentalin.common.data

/**
 * Runs a block inside a database transaction.
 */
interface WithTransaction {
    /**
     * Returns the block's result; being an operator, an instance is called like a function.
     */
    suspend operator fun <R> invoke(block: suspend () -> R): R
}
