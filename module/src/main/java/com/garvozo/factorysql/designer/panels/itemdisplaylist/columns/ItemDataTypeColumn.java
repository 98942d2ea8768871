/*
 * Editable column for an item's target data type. It offers every DataType in a combo box and
 * writes a changed choice back to the item.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ItemDataTypeColumn extends MetaPropItemListColumn {
    public ItemDataTypeColumn() {
        // A null renderer leaves drawing to the table's default renderer.
        super(CommonItemProperties.TARGET_DATA_TYPE, null, true);

        JComboBox dtypeEditor = new JComboBox();
        dtypeEditor.setBorder(null);
        dtypeEditor.setModel(new DefaultComboBoxModel(DataType.values()));

        setCellEditor(new DefaultCellEditor(dtypeEditor));
    }

    @Override
    public boolean applyValue(ConfigController groupController, ItemRowInfo row, Object value) {
        ItemConfig item = row.getItem();
        DataType type = TypeUtilities.coerce(value, DataType.class);
        if (!TypeUtilities.equals(type, item.getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE))) {
            item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, type);
            TagDefinition def = item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
            if (def != null) {
                def.setDataType(type);
            }
            return true;
        }
        return false;
    }
}
