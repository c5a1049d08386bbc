/*
 * Question and answer pair with an optional hyperlink list that defaults to empty.
 */
package app.zentalin.purchases.paywall.domain

data class QuestionAnswer(
    val question: String,
    val answer: String,
    val hyperlinks : List<String> = emptyList()
)
