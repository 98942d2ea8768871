/*
 * Binds a checkbox to a Boolean config value through a ValueBinder. User clicks write isSelected
 * to the binder. Binder notifications set the checked state and enable the box only while the
 * binder has a target. The enabled state the caller asks for is kept in enabledState and applied
 * only while a target exists.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;
import com.garvozo.ignition.common.BundleUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class ConfigCheckbox extends JCheckBox implements BoundControl<Boolean> {

    private ValueBinder<Boolean> binder = null;

    public ConfigCheckbox(String bundleKey) {
        // A null or empty key gives an empty label. Any other key is looked up leniently in the
        // resource bundle.
        super((bundleKey == null || "".equals(bundleKey)) ? "" : BundleUtil.get().getStringLenient(bundleKey));
    }

    public ConfigCheckbox(Action a) {
        super(a);
    }

    public ConfigCheckbox(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public ConfigCheckbox(Icon icon) {
        super(icon);
    }

    public ConfigCheckbox(String bundleKey, boolean selected) {
        super((bundleKey == null || "".equals(bundleKey)) ? "" : BundleUtil.get().getStringLenient(bundleKey), selected);
    }

    public ConfigCheckbox(String bundleKey, Icon icon, boolean selected) {
        super((bundleKey == null || "".equals(bundleKey)) ? "" : BundleUtil.get().getStringLenient(bundleKey), icon, selected);
    }

    public ConfigCheckbox(String bundleKey, Icon icon) {
        super((bundleKey == null || "".equals(bundleKey)) ? "" : BundleUtil.get().getStringLenient(bundleKey), icon);
    }

    public void setBinder(ValueBinder<Boolean> binder) {
        this.binder = binder;
        if (binder != null) {
            // Each call with a non-null binder adds one more action listener. The listener reads
            // getBinder() at click time, so it writes to the binder set most recently.
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getBinder().setBoundValue(isSelected());
                }
            });

            binder.setPropertyListener(this);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // setSelected fires no action event, so showing the bound value does not write it back to
        // the binder.
        setSelected(getBinder().getBoundValue());
        setTargetEnabled(getBinder().hasTarget());
    }

    protected boolean enabledState = true;

    /**
     * Without a target the box is forced off. With a target the caller's last requested state is
     * restored.
     */
    protected void setTargetEnabled(boolean value) {
        if(value)
            super.setEnabled(enabledState);
        else
            super.setEnabled(false);
    }

    /**
     * The request is always remembered. It is applied at once only when there is a binder with a
     * target, and otherwise waits for the next binder notification.
     */
    @Override
    public void setEnabled(boolean b) {
        enabledState = b;
        if(getBinder() != null && getBinder().hasTarget())
            super.setEnabled(b);
    }

    protected ValueBinder<Boolean> getBinder() {
        return binder;
    }
}
