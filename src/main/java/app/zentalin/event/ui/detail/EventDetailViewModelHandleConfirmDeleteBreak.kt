/*
 * Deletes the break carried by a ConfirmDeleteBreak UI event from the current root event, and does
 * nothing when that break is null.
 */
package app.zentalin.event.ui.detail

private suspend fun EventDetailViewModel.handleConfirmDeleteBreak(uiEvent: EventDetailUiEvent) {
    val br = (uiEvent as EventDetailUiEvent.ConfirmDeleteBreak).br ?: return
    zentalinEventRepository.deleteBreakForEvent(rootEvent.value, br.uuid)
}
