package app.zentalin.sharing.ui.accept

import androidx.compose.ui.unit.dp

/*
 * Sizes shared by the states of the accept-invite sheet (loading, content, no user, error,
 * accepted), so the sheet keeps one height while its state changes.
 */

/** Fixed height of every state's content column. */
internal val acceptSheetContentHeight = 420.dp

/** Space above the initials bubble or illustration. */
internal val acceptSheetTopSpacer = 40.dp

/** Size of the owner's initials bubble. */
internal val acceptSheetInitialsBubbleHeight = 80.dp
