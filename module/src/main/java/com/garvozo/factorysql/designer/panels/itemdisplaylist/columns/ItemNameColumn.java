/*
 * Column that shows and edits an item's name, passing the whole item as the cell value to its
 * renderer and editor.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.renderers.ItemNameEditor;
import com.garvozo.factorysql.designer.model.renderers.ItemNameRenderer;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;

import javax.swing.table.TableCellRenderer;

public class ItemNameColumn extends ItemListColumn {
    ItemNameRenderer renderer = new ItemNameRenderer();

    public ItemNameColumn(String headerKey, boolean editable) {
        super(headerKey, editable);
        // createItemCellRenderer is called from this constructor, so an override runs before the
        // subclass's own fields are initialized.
        setCellRenderer(createItemCellRenderer());
        setCellEditor(new ItemNameEditor());
    }

    public ItemNameColumn() {
        this("fsql.items.config.columns.ItemName", false);
    }

    protected TableCellRenderer createItemCellRenderer() {
        return new ItemNameRenderer();
    }

    public Object getValue(ItemRowInfo itemInfo) {
        return itemInfo.getItem();
    }

    @Override
    public boolean applyValue(ConfigController groupController, ItemRowInfo row, Object value) {
        // A null edit is ignored and returns false; any other value becomes the name through
        // toString.
        if (value != null) {
            row.getItem().setName(value.toString());
            return true;
        }

        return false;
    }
}
