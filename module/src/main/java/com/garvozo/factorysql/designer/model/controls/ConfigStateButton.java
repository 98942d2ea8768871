/*
 * A toggle button tied to one fixed Boolean: each click writes onVal rather than the selection, so
 * it shows selected only while the bound value equals onVal, and it is italic only while selected.
 */
package com.garvozo.factorysql.designer.model.controls;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class ConfigStateButton extends ConfigToggleButton {

    public ConfigStateButton(String text, Icon icon, boolean onVal) {

        super(text, text, icon, icon);
        this.setOnValue(onVal);
    }

    @Override
    protected ActionListener createActionListener() {
        return e -> getBinder().setBoundValue(getOnValue());
    }

    @Override
    protected boolean shouldItalicize() {
        return isSelected() && super.shouldItalicize();
    }

}
