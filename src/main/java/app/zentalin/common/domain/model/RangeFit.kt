/*
 * Enumerates five possible fit results as plain constants, with no data or behaviour attached to
 * them.
 */
package app.zentalin.common.domain.model

enum class RangeFit {
    FIT,
    CONTAINING,
    START_OVERLAP,
    END_OVERLAP,
    NO_FIT
}
