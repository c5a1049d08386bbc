/*
 * Converts a CalendarDay to a LocalDate from its year, month and day number.
 */
@file:JvmName("EventDateKeywordsKt")

package app.zentalin.search.domain

import app.zentalin.common.domain.model.CalendarDay
import java.time.LocalDate

fun CalendarDay.toLocalDate(): LocalDate = LocalDate.of(year, month, number)
