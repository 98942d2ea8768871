/*
 * Binds a formatted text field's value of type V to a config value through a ValueBinder. Changes
 * to the field's "value" property are written to the binder only when the new value is non-null.
 * Binder notifications set the field value and enable the field only while a target exists. The
 * caller's enabled request is kept in enabledState, as in the other bound controls.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;

import javax.swing.JFormattedTextField;

public class ConfigFormattedTextField<V> extends JFormattedTextField implements BoundControl<V> {

    private ValueBinder<V> binder = null;

    public ConfigFormattedTextField() {
    }

    public ConfigFormattedTextField(AbstractFormatter formatter) {
        super(formatter);
    }

    public ConfigFormattedTextField(AbstractFormatterFactory factory, Object currentValue) {
        super(factory, currentValue);
    }

    public ConfigFormattedTextField(AbstractFormatterFactory factory) {
        super(factory);
    }

    public ConfigFormattedTextField(Format format) {
        super(format);
    }

    public ConfigFormattedTextField(Object value) {
        super(value);
    }


    protected ValueBinder<V> getBinder() {
        return binder;
    }

    @SuppressWarnings("unchecked")
    //WARNING:  This method may be very brittle -- it relies on the formatter, factory, or ultimately the
    // document of this component to return the correct type when its value is requested via getValue().
    protected V getTypedValue() {
        // The cast is not checked here. A wrong type surfaces only where the binder or its callers
        // use the value.
        return (V)getValue();
    }

    @Override
    public void setBinder(ValueBinder<V> binder) {
        this.binder = binder;

        if (binder != null) {

            // Listens to the "value" property, which changes when an edit is committed or setValue
            // is called, not on each keystroke. A null new value is never written, so clearing the
            // field leaves the bound value as it was.
            addPropertyChangeListener("value", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    //If the value being set is non-null, set the bound value.
                    if (evt.getNewValue() != null)
                        getBinder().setBoundValue(getTypedValue());
                }
            });

            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });

            binder.setPropertyListener(this);
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // setValue fires a "value" change when the value differs, so a non-null bound value is
        // passed back through the binder once.
        setValue(getBinder().getBoundValue());

        setTargetEnabled(getBinder().hasTarget());
    }

    protected boolean enabledState = true;

    protected void setTargetEnabled(boolean value) {
        if(value)
            super.setEnabled(enabledState);
        else
            super.setEnabled(false);
    }

    /**
     * The request is always remembered but applied only while a binder with a target is set.
     * Otherwise it takes effect on the next binder notification that finds a target.
     */
    @Override
    public void setEnabled(boolean b) {
        enabledState = b;
        if(getBinder() != null && getBinder().hasTarget())
            super.setEnabled(b);
    }
}
