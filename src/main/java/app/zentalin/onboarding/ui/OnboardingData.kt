/*
 * Supplies the fixed option lists and sample report data that the onboarding cards display. Static
 * lists live in private fields and are reached through getters or factory functions. The factories
 * change the lists on each call: they insert extra professions for some default regions, shuffle
 * the acquisition sources, and resolve report labels and currency amounts through a Context.
 * Nothing is cached between calls, so each result follows the current default locale and
 * resources, and the source order can differ every time.
 */
package app.zentalin.onboarding.ui

import android.content.Context
import app.zentalin.R
import app.zentalin.common.ui.components.FontIconName
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.common.utils.ReportType
import app.zentalin.common.utils.ViewUtil
import app.zentalin.onboarding.ui.components.OnboardingListElement.Profession
import app.zentalin.onboarding.ui.components.OnboardingListElement.Report
import app.zentalin.onboarding.ui.components.OnboardingListElement.ShiftTheme
import app.zentalin.onboarding.ui.components.OnboardingListElement.Source
import app.zentalin.onboarding.ui.components.OnboardingListElement.ViewMode
import java.util.Currency
import java.util.Locale

object OnboardingData {
    /**
     * Ids are stable strings, while titles are string resources. createProfessionElements looks
     * for the entry with id "other" to decide where the extra professions go.
     */
    private val ProfessionElements: List<Profession> = listOf(
        Profession("healthcare", R.string.onboarding_healthcare, "🏥"),
        Profession("public_transportation", R.string.onboarding_transportation, "🚆"),
        Profession("retail", R.string.onboarding_retail, "🛍️"),
        Profession("manufacturing", R.string.onboarding_manufacturing, "🏭"),
        Profession("aviation", R.string.onboarding_aviation, "✈️"),
        Profession("fire_department", R.string.onboarding_fire_department, "🚒"),
        Profession("police", R.string.onboarding_police, "🚓"),
        Profession("other", R.string.onboarding_other, "✍️"),
        Profession("id_rather_not_say", R.string.onboarding_rather_not_say, "🫢"),
    )
    /**
     * Entries are compared with Locale.getDefault().country, which gives uppercase two-letter
     * region codes, so new entries must use that same form to match.
     */
    private val ResourceHeavyCountries = setOf(
        // English-speaking
        "AU", // Australia
        "US", // United States
        "CA", // Canada
        "ZA", // South Africa

        // Gulf region
        "AE", // United Arab Emirates
        "SA", // Saudi Arabia
        "QA", // Qatar

        // Nordics / Arctic
        "NO", // Norway
        "RU", // Russian Federation

        // East Asia
        "CN", // China
    )
    /**
     * The getter reads the private list on every access, so it does not depend on the order in
     * which the object's properties are declared.
     */
    val professionElements: List<Profession> get() = ProfessionElements
    fun createProfessionElements(): List<Profession> {
        // Outside the listed regions, the shared list comes back unchanged.
        if (Locale.getDefault().country !in ResourceHeavyCountries)
            return professionElements

        // "other" sits at index 7, so take(7) keeps healthcare through police, then mining and
        // oilfield follow, then drop(7) adds other and id_rather_not_say. That gives 11 entries
        // with the two open-ended choices still last.
        val index = professionElements.indexOfFirst { it.id == "other" }

        return professionElements.take(index) + ResourceProfessionElements + professionElements.drop(
            index
        )
    }

    /**
     * Only the named sources are shuffled, into a new random order on each call. The
     * rather-not-say entry is appended afterwards, so it is always last of the 9 entries.
     */
    fun createSourceElements(): List<Source> {
        return SourceElements.shuffled() + RatherNotSaySourceElement
    }

    /**
     * Builds one sample Report per ReportType, and mapOf keeps the insertion order count, hours,
     * overtime, earnings. Labels are resolved through context at call time, so they follow the
     * current language. The fixed totals add up: 2+2+1 = 5 shifts and 60+40+20 = 120h.
     */
    fun createReportElements(context: Context): Map<ReportType, Report> {
        // The ViewUtil taken from the same context formats the earnings amounts.
        val viewUtil = ViewUtil.get(context)
        // Currencies without minor units (e.g. yen, won) count in much smaller units, so their
        // sample amounts are 100 times larger.
        val currencyMultiplier = if (
            runCatching { Currency.getInstance(Locale.getDefault()).defaultFractionDigits }.getOrDefault(2) == 0
        ) 100.0 else 1.0
        // The samples agree across reports. 100h regular plus 20h night is the 120h worked,
        // overtime is 120h minus 100h = 20h, and earnings are 2400 and 600 times
        // currencyMultiplier, which sum to the 3000 total. The earnings row labels join a
        // translated word and an hour count with a space.
        return mapOf(
            ReportType.count to Report(
                id = "count",
                nameRes = R.string.count_shifts,
                type = ReportType.count,
                descriptionRes = R.string.onboarding_count_shifts_text,
                exampleRows = listOf(
                    Report.ExampleRowData(
                        FontIconName.Sunrise,
                        context.getString(R.string.Morning),
                        "2"
                    ),
                    Report.ExampleRowData(
                        FontIconName.Moon,
                        context.getString(R.string.Night),
                        "2"
                    ),
                    Report.ExampleRowData(
                        FontIconName.Bag,
                        context.getString(R.string.Vacation),
                        "1"
                    )
                ),
                exampleTotalLabel = R.string.Total,
                exampleTotalValue = "5",
            ),
            ReportType.hours to Report(
                id = "hours",
                nameRes = R.string.hours_per_shift,
                type = ReportType.hours,
                descriptionRes = R.string.onboarding_hour_per_shift_text,
                exampleRows = listOf(
                    Report.ExampleRowData(
                        FontIconName.Sunrise,
                        context.getString(R.string.Shift),
                        "60h"
                    ),
                    Report.ExampleRowData(
                        FontIconName.Sun,
                        context.getString(R.string.Late),
                        "40h"
                    ),
                    Report.ExampleRowData(
                        FontIconName.Moon,
                        context.getString(R.string.Night),
                        "20h"
                    ),
                ),
                exampleTotalLabel = R.string.Total,
                exampleTotalValue = "120h",
            ),
            ReportType.overtime to Report(
                id = "overtime",
                nameRes = R.string.Overtime,
                type = ReportType.overtime,
                descriptionRes = R.string.onboarding_overtime_text,
                exampleRows = listOf(
                    Report.ExampleRowData(
                        icon = null,
                        context.getString(R.string.regular_hours),
                        "100h"
                    ),
                    Report.ExampleRowData(
                        icon = null,
                        context.getString(R.string.onboarding_hours_worked),
                        "120h"
                    ),
                ),
                exampleTotalLabel = R.string.Overtime,
                exampleTotalValue = "20h",
            ),
            ReportType.earnings to Report(
                id = "earnings",
                nameRes = R.string.Earnings,
                type = ReportType.earnings,
                descriptionRes = R.string.onboarding_earnings_text,
                exampleRows = listOf(
                    Report.ExampleRowData(
                        icon = null,
                        context.getString(R.string.onboarding_regular) + " " + "100h",
                        viewUtil.formatCurrency(
                            currencyMultiplier * 2400,
                            null,
                            true
                        ),
                    ),
                    Report.ExampleRowData(
                        icon = null,
                        context.getString(R.string.Night) + " " + "20h",
                        viewUtil.formatCurrency(
                            currencyMultiplier * 600,
                            null,
                            true
                        ),
                    ),
                ),
                exampleTotalLabel = R.string.Total,
                exampleTotalValue = viewUtil.formatCurrency(
                    currencyMultiplier * 3000,
                    null,
                    true
                ),
            ),
        )
    }

    /**
     * Each entry has either a literal title with a drawable icon or a string-resource title with
     * an emoji. Callers never see this order, because createSourceElements shuffles it.
     */
    private val SourceElements = listOf(
        Source(
            id = "tiktok",
            literalName = "TikTok",
            icon = R.drawable.appicon_tiktok
        ),
        Source(
            id = "playstore",
            literalName = "Google Play",
            icon = R.drawable.appicon_play
        ),
        Source(
            id = "colleagues",
            nameRes = R.string.onboarding_colleagues,
            emoji = "👩‍💼"
        ),
        Source(
            id = "friends_family",
            nameRes = R.string.onboarding_friends_family,
            emoji = "🩷"
        ),
        Source(
            id = "instagram",
            literalName = "Instagram",
            icon = R.drawable.appicon_instagram
        ),
        Source(
            id = "google",
            literalName = "Google",
            icon = R.drawable.appicon_google
        ),
        Source(
            id = "chatgpt",
            literalName = "ChatGPT",
            icon = R.drawable.appicon_chatgpt
        ),
        Source(
            id = "snapchat",
            literalName = "Snapchat",
            icon = R.drawable.appicon_snapchat
        )
    )
    /**
     * Kept out of SourceElements so that shuffling never moves it from the end.
     */
    private val RatherNotSaySourceElement = Source(
        id = "id_rather_not_say",
        nameRes = R.string.onboarding_rather_not_say,
        emoji = "🫢"
    )
    /**
     * Added only by createProfessionElements for the listed regions, just before "other".
     */
    private val ResourceProfessionElements = listOf(
        Profession("mining", R.string.onboarding_mining, "🏔️"),
        Profession("oilfield", R.string.onboarding_oilfield, "🛢️"),
    )

    /**
     * Like the other public getters, this one reads its backing list at access time, even though
     * that list is declared after it.
     */
    val viewModeElements: List<ViewMode> get() = ViewModeElements
    /**
     * There are two layouts: title with start, or title alone, where the second label is null and
     * the mode is ViewMode2.none.
     */
    private val ViewModeElements = listOf(
        ViewMode(
            "title_and_start",
            R.string.Title,
            R.string.Start,
            ViewMode1.title,
            ViewMode2.start
        ),
        ViewMode(
            "title", R.string.Title, null, ViewMode1.title, ViewMode2.none
        ),
    )


    val shiftThemeElements: List<ShiftTheme> get() = ShiftThemeElements
    /**
     * The third argument is true only for pastel.
     */
    private val ShiftThemeElements = listOf(
        ShiftTheme(
            "pastel", R.string.onboarding_choose_calendar_colors_pastel, true
        ),
        ShiftTheme(
            "vibrant", R.string.onboarding_choose_calendar_colors_vibrant, false
        )
    )
}
