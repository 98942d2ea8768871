/*
 * A text field bound to a String ValueBinder that pushes every edit to the binder and takes bound
 * values back without echoing its own edits. Document events schedule updateValue on the event
 * queue. updateValue records the text in lastValue before pushing it, and propertyChange skips
 * setText when the bound value equals lastValue. The field is enabled only while the binder has a
 * target.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;
import com.garvozo.ignition.common.TypeUtilities;

import java.beans.PropertyChangeEvent;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ConfigTextField extends JTextField implements BoundControl<String> {
    ValueBinder<String> binder;
    String              lastValue;

    public ConfigTextField() {
        super();
    }

    protected ValueBinder<String> getBinder() {
        return binder;
    }

    public void setBinder(ValueBinder<String> binder) {
        this.binder = binder;
        if (binder != null) {
            getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {
                    changed();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    changed();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    changed();
                }

                protected void changed() {
                    // Deferred so that the binder call, and any setText a resulting propertyChange
                    // makes, run outside the document's event notification, where AbstractDocument
                    // rejects mutation. getText is read when the task runs, so two quick
                    // keystrokes may both push the same final text.
                    SwingUtilities.invokeLater(() -> updateValue(getText()));
                }

            });
            binder.setPropertyListener(this);
        }
    }

    protected void updateValue(String val) {
        // Set before pushing, so that a synchronous notification from the binder sees its own
        // value and leaves the field untouched.
        lastValue = val;
        getBinder().setBoundValue(lastValue);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String curVal = getBinder().getBoundValue();
        // Compared exactly. A bound value that differs only in case from the typed text
        // still updates the field.
        if (!Objects.equals(lastValue, curVal)) {
            setText(curVal);
        }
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

    /**
     * Pushes the current text immediately, without waiting for the queued update and without
     * changing lastValue.
     */
    public void forceBindSave() {
        getBinder().setBoundValue(this.getText());
    }
}
