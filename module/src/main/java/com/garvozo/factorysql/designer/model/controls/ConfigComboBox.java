/*
 * Binds a combo box selection to a config value of type V through a ValueBinder. Selections are
 * written to the binder, and binder notifications select the bound value and enable the box only
 * while a target exists. The caller's enabled request is held in enabledState, and setModel
 * carries the current selection over to a new model.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ConfigComboBox<V> extends JComboBox implements BoundControl<V> {

    private ValueBinder<V> binder;

    public ConfigComboBox() {
    }

    public ConfigComboBox(ComboBoxModel aModel) {
        super(aModel);
    }

    public ConfigComboBox(Object[] items) {
        super(items);
    }

    public ConfigComboBox(Vector items) {
        super(items);
    }

    protected ValueBinder<V> getBinder() {
        return binder;
    }


    @Override
    public void setBinder(ValueBinder<V> binder) {
        this.binder = binder;

        if (binder != null) {

            addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED events are written, so the deselect event that comes with each
                    // change is ignored.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        getBinder().setBoundValue((V) getSelectedItem());
                    }
                }
            });

            binder.setPropertyListener(this);
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        V path = binder.getBoundValue();

        // If this selects a different item, the resulting SELECTED event writes the same value
        // straight back through the binder.
        getModel().setSelectedItem(path);

        setTargetEnabled(getBinder().hasTarget());
    }

    protected boolean enabledState = true;

    protected void setTargetEnabled(boolean value) {
        if (value)
            super.setEnabled(enabledState);
        else
            super.setEnabled(false);
    }

    @Override
    public void setEnabled(boolean b) {
        enabledState = b;
        if (getBinder() != null && getBinder().hasTarget())
            super.setEnabled(b);
    }

    @Override
    public void setModel(ComboBoxModel aModel) {
        // JComboBox's constructor calls setModel before any model exists, so the null check keeps
        // the selected-item lookup from running at that point.
        Object itemReminder = null;
        if(getModel() != null)
            itemReminder = getSelectedItem();
        super.setModel(aModel);
        // Tries to select the previously selected item in the new model. When there was no model
        // before, null is passed.
        setSelectedItem(itemReminder);
    }

}
