/*
 * Holds an array of item configs for a table control and keeps it in step with a value binder.
 * Each binder notification replaces the held array and calls the subclass hook onItemRefresh.
 * commitChanges writes the held array back through the binder.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;

import java.beans.PropertyChangeEvent;

import javax.swing.JTable;

@Deprecated
public abstract class AbstractItemTable extends JTable implements BoundControl<ItemConfig[]> {

    private ValueBinder<ItemConfig[]> binder;

    ItemConfig[] currentSet;


    @Override
    public void setBinder(ValueBinder<ItemConfig[]> binder) {
        this.binder = binder;
        if(binder != null)
            binder.setPropertyListener(this);
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The array is reloaded before the hook runs, so onItemRefresh always sees the binder's
        // latest value.
        this.currentSet = binder.getBoundValue();
        onItemRefresh();
    }

    public void commitChanges() {
        if(binder != null)
            binder.setBoundValue(currentSet);
    }

    protected abstract void onItemRefresh();
}
