/*
 * Turns notification settings into localized display text. The none and zero-offset cases use
 * Android string resources. All other text comes from a per-language JSON asset, which is loaded
 * once and looked up by zentalinLanguage. format fills the pattern's offset, unit, direction and
 * origin placeholders, and the smaller helpers return single pieces. For Russian, unit words are
 * picked from three plural forms instead of a singular/plural pair.
 */
package app.zentalin.notification.domain

import android.content.Context
import app.zentalin.R
import app.zentalin.common.extensions.zentalinLanguage
import app.zentalin.common.utils.TimeInterval
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin
import app.zentalin.shared.domain.models.NotificationUnit
import app.zentalin.shared.domain.models.NotificationUtils
import kotlinx.serialization.json.Json

class NotificationFormatter(private val context: Context) {
    /**
     * Decoded lazily, so the asset is read only when localized text is first needed; keys are
     * language codes.
     */
    private val localizations by lazy {
        context.assets.open("notifications_trans.json").bufferedReader().use {
            Json.decodeFromString<Map<String, NotificationLocalization>>(it.readText())
        }
    }

    fun format(notification: Notification?): String {
        if (notification == null) return context.getString(R.string.notification_none)
        // A zero offset drops the unit and direction and returns only the start or end phrase.
        if (notification.offset == 0.0) {
            val originString = if (notification.origin == NotificationOrigin.Start) {
                context.getString(R.string.notification_at_start)
            } else {
                context.getString(R.string.notification_at_end)
            }
            return originString
        } else {
            val interval = TimeInterval(notification.offset)
            val loc = getLocalization()
            val unit = NotificationUtils.unitForSeconds(interval)
            val unitOffset = NotificationUtils.unitOffsetForSeconds(interval, unit)
            // Singular only when the interval equals the fixed TimeInterval for one of the chosen
            // unit; any other interval uses index 1 of that unit's word list.
            val isSingular = when (unit) {
                NotificationUnit.Minute -> interval == TimeInterval(0, 1, 0)
                NotificationUnit.Hour -> interval == TimeInterval(1, 0, 0)
                NotificationUnit.Day -> interval == TimeInterval(1)
                NotificationUnit.Week -> interval == TimeInterval(7)
            }
            val language = zentalinLanguage
            // A missing unit key or a too-short word list yields an empty string rather than an
            // error.
            var unitText = loc.units[unit.jsonkey]?.getOrElse(if (isSingular) 0 else 1) { "" } ?: ""

            // Russian replaces the singular/plural choice with one based on the count itself, so
            // its word lists need three entries.
            if (language == "ru") {
                val pluralIndex = russianPluralForm(unitOffset)
                unitText = loc.units[unit.jsonkey]?.getOrElse(pluralIndex) { "" } ?: ""
            }

            val directionStr = if (notification.direction == NotificationDirection.Before) "before" else "after"
            val directionText = loc.directions[directionStr] ?: ""

            val originStr = if (notification.origin == NotificationOrigin.Start) "start" else "end"
            val originText = loc.origins[originStr] ?: ""

            // Each placeholder is replaced literally; if the pattern lacks a placeholder, that
            // piece is simply left out.
            return loc.pattern
                .replace("{offset}", unitOffset.toString())
                .replace("{unit}", unitText)
                .replace("{direction}", directionText)
                .replace("{origin}", originText)
        }
    }

    fun directionString(notificationDirection: NotificationDirection): String =
        getLocalization().directions[notificationDirection.jsonkey] ?: ""

    fun originString(notificationOrigin: NotificationOrigin): String =
        getLocalization().origins[notificationOrigin.jsonkey] ?: ""

    /**
     * Unlike format, singular here depends only on the count being exactly 1.
     */
    fun unitString(offset: Int, notificationUnit: NotificationUnit): String {
        val loc = getLocalization()
        val isSingular = offset == 1
        var unitText = loc.units[notificationUnit.jsonkey]?.getOrElse(if (isSingular) 0 else 1) { "" } ?: ""
        val language = zentalinLanguage
        if (language == "ru") {
            val pluralIndex = russianPluralForm(offset)
            unitText = loc.units[notificationUnit.jsonkey]?.getOrElse(pluralIndex) { "" } ?: ""
        }
        return unitText
    }

    private fun getLocalization(): NotificationLocalization {
        val language = zentalinLanguage

        // An unsupported language throws rather than falling back, so every value of
        // zentalinLanguage needs an entry in the asset.
        return localizations[language] ?: run {
            throw IllegalArgumentException("Notification Localization JSON Does not contain $language")
        }
    }

    // Index of the Russian plural form: 0 = one, 1 = few, 2 = many
    private fun russianPluralForm(number: Int): Int {
        // Worked example: 21 gives mod10 1 and mod100 21, so form 0; 23 gives form 1; 12 has mod10
        // 2 but mod100 12, so form 2; 11 also gives form 2.
        val mod10 = number % 10
        val mod100 = number % 100

        return when {
            mod10 == 1 && mod100 != 11 -> 0
            mod10 in 2..4 && (mod100 !in 12..14) -> 1
            else -> 2
        }
    }
}
