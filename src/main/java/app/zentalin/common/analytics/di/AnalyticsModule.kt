/*
 * Declares a contract through which an implementer supplies an AnalyticsManager instance.
 */
package app.zentalin.common.analytics.di

import app.zentalin.common.analytics.domain.AnalyticsManager

interface AnalyticsModule {
    val analyticsManager: AnalyticsManager
}
