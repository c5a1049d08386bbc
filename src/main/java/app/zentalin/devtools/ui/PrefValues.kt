/*
 * Immutable snapshot of developer-tools preference values, held as one data class with value
 * equality.
 */
package app.zentalin.devtools.ui

import app.zentalin.devtools.domain.FakeAppConfig

data class PrefValues(
  val customBackendUrl: String,
  val forceProFeatures: Boolean,
  val showToastForDeeplinks: Boolean,
  val fakeAppConfig: FakeAppConfig,
  val showRealExternalAds: Boolean
)
