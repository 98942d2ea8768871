/*
 * A Swing radio button that mirrors one Boolean held by a ValueBinder. After setBinder, each click
 * pushes isSelected() to the binder, and each binder notification through propertyChange sets the
 * selection from the bound value and enables the button only while the binder has a target.
 * setEnabled records the requested state, and setTargetEnabled applies it once a target exists.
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
import javax.swing.JRadioButton;

public class ConfigRadioButton extends JRadioButton implements BoundControl<Boolean> {
    private ValueBinder<Boolean> binder = null;


    public ConfigRadioButton(Action a) {
        super(a);
    }

    public ConfigRadioButton(Icon icon, boolean selected) {
        super(icon, selected);
    }

    public ConfigRadioButton(Icon icon) {
        super(icon);
    }

    /**
     * Non-empty text is treated as a bundle key and resolved leniently through BundleUtil, while
     * null or empty text becomes an empty label with no lookup. The Action and Icon constructors
     * do no lookup.
     */
    public ConfigRadioButton(String text, boolean selected) {

        super(((text != null) && !"".equals(text)) ? BundleUtil.get().getStringLenient(text) : "", selected);
    }

    public ConfigRadioButton(String text, Icon icon, boolean selected) {
        super(((text != null) && !"".equals(text)) ? BundleUtil.get().getStringLenient(text) : "", icon, selected);
    }

    public ConfigRadioButton(String text, Icon icon) {
        
        super(((text != null) && !"".equals(text)) ? BundleUtil.get().getStringLenient(text) : "", icon);
    }

    public ConfigRadioButton(String text) {
        super(((text != null) && !"".equals(text)) ? BundleUtil.get().getStringLenient(text) : "");
    }

    public void setBinder(ValueBinder<Boolean> binder) {
        this.binder = binder;
        if (binder != null) {
            // The listener reads the binder through getBinder at click time, so it writes to
            // whichever binder is current then.
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getBinder().setBoundValue(isSelected());
                }
            });
            binder.setPropertyListener(this);
        }

    }

    public void propertyChange(PropertyChangeEvent evt) {
        setSelected(getBinder().getBoundValue());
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
        // The request is kept even when it is not applied, so a later propertyChange with a target
        // restores it. With no binder or no target, the current enabled state is left as it is.
        enabledState = b;
        if (getBinder() != null && getBinder().hasTarget())
            super.setEnabled(b);
    }

    protected ValueBinder<Boolean> getBinder() {
        return binder;
    }
}
