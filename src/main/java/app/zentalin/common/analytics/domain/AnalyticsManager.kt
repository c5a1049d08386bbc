/*
 * Sends page-view events to a Matomo tracker for three one-time milestones (install, 7 days and 30
 * days after install) and for each onboarding completion. Each milestone method checks its own
 * preference flag, and the usage milestones also check the days since install, before calling
 * logPageView. logPageView attaches user-profile dimensions, records the screen view and
 * dispatches it. A milestone's flag is set only when logPageView returns true, so a skipped
 * milestone is tried again on a later call.
 */
package app.zentalin.common.analytics.domain

import android.content.Context
import app.zentalin.BuildConfig
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Preferences
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import org.matomo.sdk.Matomo
import org.matomo.sdk.Tracker
import org.matomo.sdk.TrackerBuilder
import org.matomo.sdk.extra.TrackHelper

class AnalyticsManager(
    private val context: Context,
    private val prefs: Preferences,
    private val proFeaturesActive: ProFeaturesActiveUseCase
) {

    /**
     * Built on first use, so no tracker is created until an event gets past logPageView's guards.
     */
    private val tracker: Tracker by lazy {
        TrackerBuilder.createDefault(
            "https://analytics.example/piwik.php",
            5
        ).build(Matomo.getInstance(context))
    }

    /**
     * Each step checks its own flag, so repeated calls send nothing more once all three flags are
     * set.
     */
    fun trackAppUsage() {
        trackAppInstall()
        trackAppUsage7()
        trackAppUsage30()
    }

    fun trackAppInstall() {
        if (prefs.analyticsInstallSent) return

        if (logPageView(pageName = "install")) {
            prefs.analyticsInstallSent = true
        }
    }

    private fun trackAppUsage7() {
        if (prefs.analyticsUsage7Sent) return
        // Example: installed on the 1st, daysSinceInstall gives 7 on the 8th, so usage_7 is sent,
        // while usage_30 waits until the 31st.
        if (daysSinceInstall() < 7L) return

        if (logPageView(pageName = "usage_7")) {
            prefs.analyticsUsage7Sent = true
        }
    }

    private fun trackAppUsage30() {
        if (prefs.analyticsUsage30Sent) return
        if (daysSinceInstall() < 30L) return

        if (logPageView(pageName = "usage_30")) {
            prefs.analyticsUsage30Sent = true
        }
    }

    fun trackOnboardingCompleted(didPurchase: String?) {
        // No sent-flag here, so every call sends another event; the purchase string becomes
        // dimension 8 only when it is non-null.
        logPageView(pageName = "onboarding", logPurchase = didPurchase)
    }

    private fun logPageView(pageName: String, logPurchase: String? = null): Boolean {
        // Stage builds and installs recorded below a fixed version code return false, which leaves
        // the callers' sent-flags unset.
        if (BuildConfig.STAGE) return false
        if (prefs.installVersionCode < 26220) return false

        // Custom dimensions are only attached when a value is available
        val dimensionIds = TrackHelper.track()
            .let { helper -> country()?.let { helper.dimension(1, it) } ?: helper }
            .let { helper -> source()?.let { helper.dimension(2, it) } ?: helper }
            .let { helper -> profession()?.let { helper.dimension(3, it) } ?: helper }
            .let { helper -> professionCustom()?.let { helper.dimension(4, it) } ?: helper }
            .dimension(5, "2026.31")
            .dimension(6, proFeaturesActive.get().toString())
            .dimension(7, prefs.usage.toString())
            .let { helper -> if (logPurchase == null) helper else helper.dimension(8, logPurchase) }
        // Dimensions 5 to 7 are always present: a fixed release string, the pro status and the
        // usage count. The page is recorded under the path "/name" with the bare name as title,
        // and the queued events are then dispatched.
        dimensionIds.screen("/$pageName").title(pageName).with(tracker)
        tracker.dispatch()
        return true
    }

    private fun country(): String? {
        // Uses the region of the first locale; a language-only locale gives an empty code, which
        // becomes null so dimension 1 is left out.
        val country = context.resources.configuration.locales[0].country
        return if (country.isNotEmpty()) country else null
    }

    private fun source(): String? {
        val source = prefs.userSource
        // The opt-out answer "id_rather_not_say" is handled like an empty answer and leaves
        // dimension 2 out.
        return if (source.isNotEmpty() && source != "id_rather_not_say") {
            source
        } else {
            null
        }
    }

    private fun profession(): String? {
        val profession = prefs.userProfession
        return if (profession.isNotEmpty() && profession != "id_rather_not_say") {
            profession
        } else {
            null
        }
    }

    private fun professionCustom(): String? {
        // Empty custom text gives null, which leaves dimension 4 out.
        return prefs.userCustomProfession.takeIf { it.isNotEmpty() }
    }

    private fun daysSinceInstall(): Long {
        val installDay = CalendarDay(prefs.getInstallDate())
        val installDate =
            LocalDate.of(installDay.year, installDay.month, installDay.number)
        // Counts whole calendar days from the install date to today's local date; the result is
        // negative if the clock reads earlier than the install, which keeps both usage milestones
        // unsent.
        return ChronoUnit.DAYS.between(installDate, LocalDate.now())
    }

    companion object
}
