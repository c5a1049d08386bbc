/*
 * Choices for a fake app configuration, each pairing a name with the demo AppConfig it supplies.
 */
package app.zentalin.devtools.domain

import app.zentalin.common.appconfig.domain.AppConfig
import app.zentalin.common.appconfig.domain.DemoConfigExternalAds
import app.zentalin.common.appconfig.domain.DemoConfigHouseAds
import app.zentalin.common.appconfig.domain.DemoConfigNoAds

enum class FakeAppConfig(val appConfig: AppConfig?) {
    /**
     * Disabled carries null, so no demo config is supplied.
     */
    Disabled(null),
    NoAds(DemoConfigNoAds),
    HouseAds(DemoConfigHouseAds),
    ExternalAds(DemoConfigExternalAds),
}
