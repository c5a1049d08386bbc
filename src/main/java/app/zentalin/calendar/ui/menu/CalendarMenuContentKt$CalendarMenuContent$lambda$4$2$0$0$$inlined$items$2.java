package app.zentalin.calendar.ui.menu;

import java.util.List;

import kotlin.jvm.functions.Function1;

/** Maps a lazy list index to the content type of the item at that index. */
public final class CalendarMenuContentKt$CalendarMenuContent$lambda$4$2$0$0$$inlined$items$2 implements Function1 {
    final Function1 contentType;
    final List items;

    @Override
    public Object invoke(Object o) {
        // The list index arrives boxed and is unwrapped to an int before lookup.
        return invoke(((Number) o).intValue());
    }

    public final Object invoke(int index) {
        // Items reporting equal content types may reuse each other's composition; an index outside
        // items throws.
        return contentType.invoke(items.get(index));
    }

    public CalendarMenuContentKt$CalendarMenuContent$lambda$4$2$0$0$$inlined$items$2(Function1 contentType, List items) {
        this.contentType = contentType;
        this.items = items;
    }
}
