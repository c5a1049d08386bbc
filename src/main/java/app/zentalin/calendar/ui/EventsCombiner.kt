/*
 * Combine transform that returns both event maps as a Pair, first map first, without merging them.
 */
package app.zentalin.calendar.ui

import app.zentalin.calendar.domain.models.Event

internal class EventsCombiner : suspend (Map<Int, List<Event>>, Map<Int, List<Event>>) -> Pair<Map<Int, List<Event>>, Map<Int, List<Event>>> {
  override suspend fun invoke(
    p1: Map<Int, List<Event>>,
    p2: Map<Int, List<Event>>
  ) = p1 to p2
}
