package app.zentalin.devtools.domain

import app.zentalin.common.appconfig.domain.AppConfig
import app.zentalin.common.appconfig.domain.demoConfigExternalAds
import app.zentalin.common.appconfig.domain.demoConfigHouseAds
import app.zentalin.common.appconfig.domain.demoConfigNoAds

/**
 * Each entry wraps a prebuilt demo AppConfig; Disabled holds null, so callers handle null.
 */
enum class FakeAppConfig(val appConfig: AppConfig?) {
    Disabled(null),
    NoAds(demoConfigNoAds),
    HouseAds(demoConfigHouseAds),
    ExternalAds(demoConfigExternalAds),
}
