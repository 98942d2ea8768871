/*
 * Binds the data source selection of a DatasourceComboBox to a String config value through a
 * ValueBinder. New selections write the data source name to the binder, and binder notifications
 * select that source and enable the box only while a target exists. The caller's enabled request
 * is kept in enabledState.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;
import com.garvozo.ignition.designer.gui.DatasourceComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

public class ConfigDatasourceComboBox extends DatasourceComboBox implements BoundControl<String> {

    private ValueBinder<String> binder;


    @Override
    public void setBinder(ValueBinder<String> binder) {
        this.binder = binder;

        if(binder != null) {

            addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        // Writes the inherited getSelectedDatasource value rather than the raw
                        // selected item.
                        getBinder().setBoundValue(getSelectedDatasource());
                    }
                }
            });

            binder.setPropertyListener(this);
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The box is disabled whenever the binder has no target, whatever was last passed to
        // setEnabled.
        setSelectedDatasource(binder.getBoundValue());
        setTargetEnabled(getBinder().hasTarget());
    }

    protected boolean enabledState = true;

    protected void setTargetEnabled(boolean value) {
        if(value)
            super.setEnabled(enabledState);
        else
            super.setEnabled(false);
    }

    @Override
    public void setEnabled(boolean b) {
        enabledState = b;
        if(getBinder() != null && getBinder().hasTarget())
            super.setEnabled(b);
    }


    protected ValueBinder<String> getBinder() {
        return binder;
    }

}
