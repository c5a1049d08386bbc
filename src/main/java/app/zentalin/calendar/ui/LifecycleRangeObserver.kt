/*
 * Runs RangeObserverJob each time the fragment's lifecycle reaches the given state and cancels it
 * when the lifecycle falls below that state. The dates stay in shared Ref holders and are read
 * again on each restart.
 */
package app.zentalin.calendar.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.zentalin.common.domain.model.CalendarDay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class LifecycleRangeObserver(
  private val fragment: Fragment,
  private val state: Lifecycle.State,
  private val monthFragment: MonthFragment,
  private val startDate: Ref.ObjectRef<CalendarDay>,
  private val endDate: Ref.ObjectRef<CalendarDay>
) : suspend CoroutineScope.() -> Unit {
  override suspend fun invoke(p1: CoroutineScope) {
    // Suspends until the lifecycle is destroyed, so this call does not return earlier.
    fragment.repeatOnLifecycle(state, RangeObserverJob(monthFragment, startDate, endDate))
  }
}
