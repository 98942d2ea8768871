/*
 * A bordered text area bound to a String ValueBinder. Text is pushed to the binder only when the
 * area loses focus, not on each keystroke. Binder notifications replace the text and enable the
 * area only while the binder has a target.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JTextArea;
import javax.swing.border.LineBorder;

public class ConfigTextArea extends JTextArea implements BoundControl<String> {
    ValueBinder<String> binder;

    public ConfigTextArea() {
        super();
        setBorder(new LineBorder(Color.GRAY, 1));
    }

    protected ValueBinder<String> getBinder() {
        return binder;
    }

    public void setBinder(ValueBinder<String> binder) {
        this.binder = binder;
        if (binder != null) {
            addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }

                public void focusLost(FocusEvent e) {
                    getBinder().setBoundValue(getText());
                }
            });

            binder.setPropertyListener(this);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // The text is replaced on every notification, even when it equals the current text, so
        // text typed but not yet pushed on focus loss is overwritten if a notification arrives
        // first.
        setText(binder.getBoundValue());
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
}
