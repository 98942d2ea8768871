/*
 * Generic column bound to one well-known meta property of the item, with its header key built from
 * the property's name.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.metaproperties.MetaProperty;
import com.garvozo.ignition.common.metaproperties.WellKnownMetaProperty;

import javax.swing.table.TableCellRenderer;

public class MetaPropItemListColumn extends ItemListColumn {
    WellKnownMetaProperty<?> prop;

    public MetaPropItemListColumn(WellKnownMetaProperty<?> property, TableCellRenderer renderer, boolean editable) {
        // For example, a property named X gets the header key fsql.items.config.columns.meta.X.
        super("fsql.items.config.columns.meta." + property.getName(), editable);
        prop = property;
        setCellRenderer(renderer);
    }

    @Override
    public Object getValue(ItemRowInfo itemInfo) {
        return prop.getValueFrom(itemInfo.getItem().getProperties());
    }

    @Override
    public boolean applyValue(ConfigController groupController, ItemRowInfo row, Object value) {
        // Writes only on change. It takes the property's default MetaProperty, sets the edited
        // value on it, stores it on the item as a generic property and returns true. An equal
        // value returns false.
        Object current = row.getItem().getPropertyValue(prop);
        if (!TypeUtilities.equals(current, value)) {
            MetaProperty p = prop.getDefault();
            p.setValue(value);
            row.getItem().setGenericProperty(p);
            return true;
        }
        return false;
    }
}
