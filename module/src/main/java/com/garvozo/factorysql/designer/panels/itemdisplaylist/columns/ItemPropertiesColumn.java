/*
 * Read-only column that passes each row's item to the badge renderer, which draws only ItemConfig
 * values.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;

import javax.swing.table.TableCellRenderer;

public class ItemPropertiesColumn extends ItemListColumn {
    private ItemBadgeTableRenderer renderer;

    public ItemPropertiesColumn() {
        super("fsql.items.config.columns.Properties", false);
        renderer = new ItemBadgeTableRenderer();
    }

    /**
     * Returns the badge renderer and ignores any renderer set through setCellRenderer.
     */
    public TableCellRenderer getCellRenderer() {
        return renderer;
    }

    public Object getValue(ItemRowInfo itemInfo) {
        return itemInfo.getItem();
    }
}
