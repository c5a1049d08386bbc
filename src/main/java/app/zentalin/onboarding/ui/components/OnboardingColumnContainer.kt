/*
 * Wraps onboarding content in a full-size, vertically scrolling column that centers its children
 * horizontally and applies the theme's small horizontal padding.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.zentalin.common.ui.theme.Theme

@Composable
fun OnboardingColumnContainer(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first. Padding is applied after verticalScroll, so it sits
    // inside the scrolling area and scrolls with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Theme.dimens.smallContentPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // content runs in ColumnScope, so callers can use column modifiers such as align on their
        // children.
        content()
    }
}
