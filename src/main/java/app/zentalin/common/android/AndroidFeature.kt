package app.zentalin.common.android

/**
 * Each feature records the lowest SDK level on which it exists.
 */
enum class AndroidFeature(val minSdk: Int) {
    PER_APP_LANGUAGES(33)
}
