/*
 * Read-only placeholder column that shows a localized header and an empty string for every row.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;

public class EmptyColumn extends ItemListColumn {
    public EmptyColumn(String headerKey) {
        super(headerKey, false);
    }

    public Object getValue(ItemRowInfo itemInfo) {
        return "";
    }
}
