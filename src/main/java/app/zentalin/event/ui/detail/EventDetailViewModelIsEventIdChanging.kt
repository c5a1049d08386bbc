/*
 * Returns the view model's current eventIdIsChanging flag.
 */
package app.zentalin.event.ui.detail

import app.zentalin.event.domain.models.Event

private suspend fun EventDetailViewModel.isEventIdChanging(event: Event): Boolean = eventIdIsChanging
