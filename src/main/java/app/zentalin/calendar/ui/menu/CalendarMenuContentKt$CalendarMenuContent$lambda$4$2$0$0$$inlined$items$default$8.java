/*
 * Renders one lazy list row: the Calendar found at the row index in items goes to CalendarMenuItem
 * together with handleUiEvent. The row's body is skipped only if the change flags say neither the
 * scope nor the index changed.
 */
package app.zentalin.calendar.ui.menu;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.zentalin.calendar.domain.models.Calendar;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/** Lazy list item content that shows a calendar menu item. */
public final class CalendarMenuContentKt$CalendarMenuContent$lambda$4$2$0$0$$inlined$items$default$8
        implements Function4 {
    final List items;
    final Function1 handleUiEvent;

    @Override
    public Object invoke(Object o, Object o1, Object o2, Object o3) {
        // Casts and unboxes the generic arguments, then returns Unit because this overload must
        // produce an object.
        invoke((LazyItemScope) o, ((Number) o1).intValue(), (Composer) o2, ((Number) o3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        int dirty;
        // If the caller did not fill a parameter's flag bits, the composer decides: the scope gets
        // 4 if changed, else 2, and the index gets 32, else 16.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Example: changed 0 and nothing changed yields dirty 18; 18 & 0x93 is 18 rather than 146,
        // so the row is composed again.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // An index outside items or a non-Calendar element there makes this line throw.
            Calendar item = (Calendar) items.get(index);
            composer.startReplaceGroup(-1906505807);
            CalendarMenuContentKt.CalendarMenuItem(item, handleUiEvent, null, composer, 0, 4);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }

    public CalendarMenuContentKt$CalendarMenuContent$lambda$4$2$0$0$$inlined$items$default$8(List items,
            Function1 handleUiEvent) {
        this.items = items;
        this.handleUiEvent = handleUiEvent;
    }
}
