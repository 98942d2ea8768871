// Stand-in for the host platform's add and remove of list items in a view model.
package com.garvozo.ignition.designer.mvvm.binders.swing.util;

import com.garvozo.ignition.designer.mvvm.PropertyPublisher;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class AddRemoveItemSupport<T> {
    private final PropertyPublisher<List<T>> items;
    private final PropertyPublisher<T> selected;
    private final Supplier<T> factory;
    private final PropertyPublisher<Boolean> canRemove = new PropertyPublisher<>(false);
    private Runnable unsubscribe = () -> { };

    public AddRemoveItemSupport(PropertyPublisher<List<T>> items, PropertyPublisher<T> selected, Supplier<T> factory) {
        this.items = items;
        this.selected = selected;
        this.factory = factory;
        reinitialize();
    }

    /** Follows the selection again, dropping the subscription an earlier call made. */
    public void reinitialize() {
        unsubscribe.run();
        selected.subscribe(com.garvozo.ignition.designer.mvvm.PropertySubscriber.create(u -> unsubscribe = u, v -> canRemove.submitDistinct(v != null)));
    }

    public void add() {
        List<T> l = new ArrayList<>(items.lastEmission());
        T item = factory.get();
        l.add(item);
        items.submit(l);
        selected.submit(item);
    }

    public void remove() {
        T sel = selected.lastEmission();
        if (sel != null) {
            List<T> l = new ArrayList<>(items.lastEmission());
            l.remove(sel);
            items.submit(l);
            selected.submit(null);
        }
    }

    public BindingSource createBindingSource() {
        return new BindingSource(this::add, this::remove, canRemove);
    }

    /** What an add/remove button pair binds to. */
    public static class BindingSource {
        public final Runnable add;
        public final Runnable remove;
        public final PropertyPublisher<Boolean> canRemove;

        public BindingSource(Runnable add, Runnable remove, PropertyPublisher<Boolean> canRemove) {
            this.add = add;
            this.remove = remove;
            this.canRemove = canRemove;
        }
    }
}
