/*
 * Editable column that shows and changes where an item writes its value: read only, a database
 * column, or, once tag write support is added, a tag. It reuses the name column's structure but
 * swaps in a categorized target editor and a renderer for the target. An edit reaches applyValue
 * either as a CategorizedValue, carrying a target type and name, or as a plain value. applyValue
 * updates the item's target name and type from it.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.designer.model.CategorizedValue;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ItemTargetCellEditor;
import com.garvozo.factorysql.designer.model.datamodels.ColumnListComboBoxModel;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.datamodels.ItemConfigComboBoxModel;
import com.garvozo.factorysql.designer.model.renderers.ItemNameRenderer;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;
import com.garvozo.ignition.client.IgnitionLookAndFeel;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;

public class ItemTargetColumn extends ItemNameColumn {
    public ItemTargetColumn(SchemaContext schema) {
        super("fsql.items.config.columns.Target", true);
        // Replaces the name editor set by the superclass constructor.
        setCellEditor(createCellEditor(schema));
    }

    protected TableCellEditor createCellEditor(SchemaContext schema) {
        ItemTargetCellEditor<ItemTargetTypes> cellEditor = new ItemTargetCellEditor<ItemTargetTypes>(schema,
                CommonItemProperties.TARGET_NAME, CommonItemProperties.TARGET_TYPE, ItemTargetTypes.DB_FIELD);

        // The Read Only category is always present and maps to target type NONE. DB Columns is
        // added only when a schema is available to list columns from.
        cellEditor.addCategory("Read Only",
                VectorIcons.get("monitor", IgnitionLookAndFeel.Colors.Base100),
                ItemTargetTypes.NONE, true, null, IgnitionLookAndFeel.Colors.Base100, Color.DARK_GRAY);
        if (schema != null) {
            cellEditor.addCategory("DB Columns", VectorIcons.get("database"),
                    ItemTargetTypes.DB_FIELD, false,
                    new ColumnListComboBoxModel(schema));
        }

        return cellEditor;
    }

    @Override
    protected TableCellRenderer createItemCellRenderer() {
        return new ItemTargetCellRenderer();
    }

    /**
     * Adds a Tags category listing the controller's configured items, narrowed by a new item
     * filter. Does nothing if the cell editor is not an ItemTargetCellEditor.
     */
    public void addTagWriteSupport(ConfigController controller) {
        TableCellEditor editor = getCellEditor();
        if (editor instanceof ItemTargetCellEditor) {
            ItemTargetCellEditor<ItemTargetTypes> targetEditor = (ItemTargetCellEditor<ItemTargetTypes>) editor;

            GeneralItemConfigFilter filter = new GeneralItemConfigFilter();
            targetEditor.setItemTargetFilter(filter);

            targetEditor.addCategory("Tags", VectorIcons.get("tags"),
                    ItemTargetTypes.TAG, false,
                    new ItemConfigComboBoxModel(controller, CommonGroupProperties.CONFIGURED_ITEMS, filter));
        }
    }

    @Override
    public boolean applyValue(ConfigController groupController, ItemRowInfo row, Object value) {
        boolean changed = false;
        ItemConfig target = row.getItem();

        // Unwraps a CategorizedValue so that the name comes from its inner value.
        String targetName = TypeUtilities.toString(
                value instanceof CategorizedValue ? ((CategorizedValue) value).getValue() : value);
        // A target is usable only when its name is not blank and, for a categorized value, its
        // category is not NONE. A plain value keeps the item's current type.
        if (!StringUtils.isBlank(targetName)
                &&
                (!(value instanceof CategorizedValue) ||
                        ((CategorizedValue) value).getCategory() != ItemTargetTypes.NONE)) {

            // Names are compared ignoring case, so a case-only edit such as flow to Flow is not
            // written.
            if (!TypeUtilities.equalsIgnoreCase(target.getPropertyValue(CommonItemProperties.TARGET_NAME),
                    targetName)) {

                target.setPropertyValue(CommonItemProperties.TARGET_NAME, targetName);
                changed = true;
            }

            if (value instanceof CategorizedValue) {
                // For example, a CategorizedValue with category DB_FIELD and name flow, on an item
                // named Flow with type NONE, leaves the name as it is, sets the type to DB_FIELD
                // and returns true.
                ItemTargetTypes newType = (ItemTargetTypes) ((CategorizedValue) value).getCategory();

                if (!TypeUtilities.equals(target.getPropertyValue(CommonItemProperties.TARGET_TYPE), newType)) {
                    target.setPropertyValue(CommonItemProperties.TARGET_TYPE, newType);
                    changed = true;
                }
            }
        } else {
            // No usable target, so mark the item as read only
            if (target.getPropertyValue(CommonItemProperties.TARGET_TYPE) != ItemTargetTypes.NONE) {
                target.setPropertyValue(CommonItemProperties.TARGET_TYPE, ItemTargetTypes.NONE);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Draws the target without an icon. It shows the localized read-only phrase for type NONE and
     * the target name otherwise.
     */
    protected class ItemTargetCellRenderer extends ItemNameRenderer {
        @Override
        protected Icon getIcon(ItemConfig item) {
            return null;
        }

        @Override
        protected String getDisplayText(ItemConfig item) {
            if (item.getPropertyValue(CommonItemProperties.TARGET_TYPE) == ItemTargetTypes.NONE) {
                return BundleUtil.get().getStringLenient("fsql.phrases.ReadOnly");
            }
            return CommonItemProperties.TARGET_NAME.getValueFrom(item.getProperties());
        }
    }
}
