/*
 * Base column for the item list. Subclasses read a cell value from a row and may write edits back
 * to that row's item.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;
import com.garvozo.ignition.common.BundleUtil;

import javax.swing.table.TableColumn;

public abstract class ItemListColumn extends TableColumn {
    private boolean isEditable = false;

    public ItemListColumn(String headerKey, boolean editable) {
        // A null or empty key gives a blank header instead of a lookup.
        setHeaderValue(headerKey == null || "".equals(headerKey) ? "" : BundleUtil.get().getStringLenient(headerKey));
        isEditable = editable;
    }

    public abstract Object getValue(ItemRowInfo itemInfo);

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * The default leaves the item unchanged and reports false; subclasses return true only when
     * they altered the item.
     */
    public boolean applyValue(ConfigController groupController, ItemRowInfo row, Object value) {
        return false;
    }
}
