package app.zentalin.purchase.paywall.domain

import app.zentalin.common.domain.Hyperlink

/**
 * Domain model for a question/answer pair in the paywall.
 *
 * @property question The question text
 * @property answer The answer text
 */
data class QuestionAnswer(
    val question: String,
    val answer: String,
    val hyperlinks: List<Hyperlink> = emptyList(),
)
