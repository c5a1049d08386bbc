/*
 * Defines the fixed set of onboarding cards as serializable singletons of one sealed interface, so
 * a `when` over them can be exhaustive and a card can be saved and restored by
 * kotlinx.serialization. Each card pairs a constant progress fraction with a theme color that is
 * resolved only during composition. Progress is set per card rather than derived from position, so
 * several cards share a value.
 */
package app.zentalin.onboarding.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import app.zentalin.common.ui.theme.Theme

import kotlinx.serialization.Serializable

sealed interface OnboardingCard {
    /**
     * Fraction of onboarding done when this card shows, from 0.2 for TakeAMoment up to 1 for
     * Ready.
     */
    val progress: Float
    /**
     * Composable so an implementation can read composition-only state, as ShiftTheme does with the
     * system dark-mode setting.
     */
    @Composable fun color(): Color

    @Serializable data object TakeAMoment : OnboardingCard {
        override val progress: Float = 0.2f

        @Composable
        override fun color() = Theme.colors.shift.zentalinSeeGreen
    }

    @Serializable data object Profession : OnboardingCard {
        override val progress: Float = 0.3f

        @Composable
        override fun color() = Theme.colors.shift.zentalinGreen
    }

    /**
     * Uses the same progress and color as Profession, so switching between the two changes
     * neither.
     */
    @Serializable data object ProfessionOther: OnboardingCard {
        override val progress: Float = 0.3f

        @Composable
        override fun color() = Theme.colors.shift.zentalinGreen
    }

    @Serializable data object Reports : OnboardingCard {
        override val progress: Float = 0.4f

        @Composable
        override fun color() = Theme.colors.shift.zentalinSeeGreen
    }

    @Serializable data object HoursPerWeek : OnboardingCard {
        override val progress: Float = 0.6f

        @Composable
        override fun color() = Theme.colors.shift.zentalinRed
    }

    @Serializable data object Earnings : OnboardingCard {
        override val progress: Float = 0.5f

        @Composable
        override fun color() = Theme.colors.shift.zentalinBlue
    }

    @Serializable data object Reviews : OnboardingCard {
        override val progress: Float = 0.8f

        @Composable
        override fun color() = Theme.colors.shift.zentalinOrange
    }

    @Serializable data object ViewMode : OnboardingCard {
        override val progress: Float = 0.7f

        @Composable
        override fun color() = Theme.colors.shift.zentalinDarkGreen
    }

    @Serializable data object ShiftTheme : OnboardingCard {
        override val progress: Float = 0.7f

        /**
         * ShiftTheme is the only card whose color depends on the system theme: dark gray in dark
         * mode, gray otherwise.
         */
        @Composable
        override fun color(): Color =
            if (isSystemInDarkTheme())
                Theme.colors.shift.zentalinDarkGray
            else
                Theme.colors.shift.zentalinGray
    }

    @Serializable data object Referrer : OnboardingCard {
        override val progress: Float = 0.65f

        @Composable
        override fun color() = Theme.colors.shift.zentalinRoseMagenta
    }

    @Serializable data object Ready : OnboardingCard {
        /**
         * The type is inferred as Float from 1f, and this is the only card that reaches full
         * progress.
         */
        override val progress = 1f

        @Composable
        override fun color() = Theme.colors.shift.zentalinPink
    }
}
