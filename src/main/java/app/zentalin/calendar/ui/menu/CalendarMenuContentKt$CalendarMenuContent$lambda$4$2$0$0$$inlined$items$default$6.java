package app.zentalin.calendar.ui.menu;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Maps a lazy list index to the key of the item at that index. */
public final class CalendarMenuContentKt$CalendarMenuContent$lambda$4$2$0$0$$inlined$items$default$6
        implements Function1 {
    final Function1 key;
    final List items;

    @Override
    public Object invoke(Object o) {
        // The list index arrives boxed and is unwrapped to an int before lookup.
        return invoke(((Number) o).intValue());
    }

    public final Object invoke(int index) {
        // An index outside items throws; each key must be unique within the list for Compose.
        return key.invoke(items.get(index));
    }

    public CalendarMenuContentKt$CalendarMenuContent$lambda$4$2$0$0$$inlined$items$default$6(Function1 key,
            List items) {
        this.key = key;
        this.items = items;
    }
}
