/*
 * A JIDE toggle button bound to one Boolean through a ValueBinder, whose icon, text, font and
 * colour follow its selection. Clicks go through createActionListener, which subclasses can
 * replace. Binder notifications select the button when the bound value equals onValue, and enable
 * it only while a target exists. Every selection change runs setSelected, which restyles the
 * button and italicizes it while shouldItalicize holds.
 */
package com.garvozo.factorysql.designer.model.controls;

import com.garvozo.factorysql.designer.model.BoundControl;
import com.garvozo.factorysql.designer.model.binders.ValueBinder;
import com.garvozo.ignition.common.BundleUtil;
import com.jidesoft.swing.JideToggleButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;

public class ConfigToggleButton extends JideToggleButton implements BoundControl<Boolean> {
    private ValueBinder<Boolean>    binder        = null;
    private String                  selectStr;
    private String                  deselectStr;
    private Icon                    selectIcon;
    private Icon                    deselectIcon;
    /**
     * The bound value that counts as selected. With false, a bound false selects the button.
     */
    private boolean                 onValue       = true;

    private Font                    selectedFont  = null;
    private Font                    baseFont      = null;
    private Color                   selectedColor = null;
    private Color                   baseColor     = null;

    public ConfigToggleButton(String selectText, String deselectText, Icon selectIcon, Icon deselectIcon) {

        this.selectStr = BundleUtil.get().getStringLenient(selectText);
        this.deselectStr = BundleUtil.get().getStringLenient(deselectText);
        this.selectIcon = selectIcon;
        this.deselectIcon = deselectIcon;
        setFocusable(false);
        // Look-and-feel defaults captured at construction serve as the unselected style until the
        // setUnselected setters replace them.
        baseFont = getFont();
        baseColor = getForeground();

    }

    public void setOnValue(boolean value) {
        onValue = value;
    }

    public boolean getOnValue() {
        return onValue;
    }

    public void setBinder(ValueBinder<Boolean> binder) {
        this.binder = binder;
        if (binder != null) {
            addActionListener(createActionListener());
            binder.setPropertyListener(this);
        }

    }

    /**
     * The style setters only store values; they take effect on the next setSelected call.
     */
    public void setSelectedFont(Font font) {
        selectedFont = font;
    }

    public void setSelectedForecolor(Color color) {
        selectedColor = color;
    }

    public void setUnselectedForecolor(Color color) {
        baseColor = color;
    }

    public void setUnselectedFont(Font font) {
        baseFont = font;
    }

    protected ActionListener createActionListener() {
        return e -> getBinder().setBoundValue(isSelected());
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Example: onValue true and a bound value of false give isOn false, so the button is
        // deselected.
        boolean isOn = getBinder().getBoundValue() == getOnValue();
        setSelected(isOn);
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
    public void setSelected(boolean b) {

        super.setSelected(b);
        Font toSet;
        // The selected state shows the deselect text and icon, and the unselected state shows the
        // select ones. A missing selected font or colour falls back to the base style.
        if (b) {
            setIcon(this.deselectIcon);
            setText(this.deselectStr);
            toSet = selectedFont == null ? baseFont : selectedFont;

            setForeground(selectedColor == null ? baseColor : selectedColor);
        } else {
            setIcon(this.selectIcon);
            setText(selectStr);
            toSet = baseFont;
            setForeground(baseColor);
        }
        if (shouldItalicize()) {
            // deriveFont returns a new font, so italicizing never changes baseFont or
            // selectedFont.
            toSet = toSet.deriveFont(Font.ITALIC);
        }
        setFont(toSet);
    }

    protected boolean shouldItalicize() {
        return binder.isModified();
    }

    @Override
    public void setEnabled(boolean b) {
        enabledState = b;
        if (getBinder() != null && getBinder().hasTarget())
            super.setEnabled(b);

    }

    protected ValueBinder<Boolean> getBinder() {
        return binder;
    }
}
