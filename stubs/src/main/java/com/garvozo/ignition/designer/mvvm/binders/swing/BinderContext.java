// Stand-in for the host platform's holder of a view's bindings.
package com.garvozo.ignition.designer.mvvm.binders.swing;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public class BinderContext {
    private static final String KEY = BinderContext.class.getName();
    private final List<Runnable> disposers = new ArrayList<>();
    private final List<Object> disposables = new ArrayList<>();

    public static BinderContext getIfAbsentCreateThenAddComponent(JComponent c) {
        Object o = c.getClientProperty(KEY);
        if (o == null) {
            o = new BinderContext();
            c.putClientProperty(KEY, o);
        }
        return (BinderContext) o;
    }

    public static void disposeAndClean(JComponent c) {
        Object o = c.getClientProperty(KEY);
        if (o instanceof BinderContext) {
            ((BinderContext) o).dispose();
        }
        c.putClientProperty(KEY, null);
    }

    public void addDisposer(Runnable r) {
        disposers.add(r);
    }

    public void addDisposable(Object o) {
        disposables.add(o);
    }

    public void dispose() {
        disposers.forEach(Runnable::run);
        disposers.clear();
        disposables.clear();
    }
}
