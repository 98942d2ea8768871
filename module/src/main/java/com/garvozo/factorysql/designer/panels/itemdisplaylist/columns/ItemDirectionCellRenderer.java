/*
 * Shows an item comparison mode as localized text, both in table cells and in combo box lists.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.ignition.common.BundleUtil;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

public class ItemDirectionCellRenderer extends DefaultTableCellRenderer implements ListCellRenderer {
    @Override
    protected void setValue(Object value) {
        if (value != null && ItemComparisonMode.class.isAssignableFrom(value.getClass())) {
            ItemComparisonMode compMode = (ItemComparisonMode) value;
            // The key is the prefix plus the constant name; for example, ONEWAY_PRIMARY looks up
            // fsql.group.itemcomparisonmode.ONEWAY_PRIMARY.
            setText(BundleUtil.i18n("fsql.group.itemcomparisonmode." + compMode.name()));
        } else {
            // Any other value, including null, clears both the text and the icon.
            setText("");
            setIcon(null);
        }
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Applies the same text logic to list entries and returns this label.
        setValue(value);

        return this;
    }
}
