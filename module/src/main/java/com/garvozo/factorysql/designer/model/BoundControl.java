/*
 * Declares a control that takes a ValueBinder and also listens for property changes.
 */
package com.garvozo.factorysql.designer.model;

import com.garvozo.factorysql.designer.model.binders.ValueBinder;

import java.beans.PropertyChangeListener;

public interface BoundControl<V> extends PropertyChangeListener {

    void setBinder(ValueBinder<V> binder);
}
