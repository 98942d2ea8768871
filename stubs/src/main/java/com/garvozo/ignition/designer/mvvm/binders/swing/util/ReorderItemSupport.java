// Stand-in for the host platform's reordering of list items in a view model.
package com.garvozo.ignition.designer.mvvm.binders.swing.util;

import com.garvozo.ignition.designer.mvvm.PropertyPublisher;
import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ReorderItemSupport<T> {
    private final PropertyPublisher<List<T>> items;
    private final PropertyPublisherReadOnly<T> selected;
    private final Consumer<T> select;

    public ReorderItemSupport(PropertyPublisher<List<T>> items, PropertyPublisherReadOnly<T> selected, Consumer<T> select) {
        this.items = items;
        this.selected = selected;
        this.select = select;
    }

    public void reinitialize() {
    }

    public void move(int delta) {
        T sel = selected.lastEmission();
        List<T> l = new ArrayList<>(items.lastEmission());
        int i = l.indexOf(sel);
        int j = i + delta;
        if (i >= 0 && j >= 0 && j < l.size()) {
            Collections.swap(l, i, j);
            items.submit(l);
            select.accept(sel);
        }
    }

    public BindingSource createBindingSource() {
        return new BindingSource(() -> move(-1), () -> move(1));
    }

    /** What the up/down buttons bind to. */
    public static class BindingSource {
        public final Runnable up;
        public final Runnable down;

        public BindingSource(Runnable up, Runnable down) {
            this.up = up;
            this.down = down;
        }
    }
}
