/*
 * Table column that edits which target an item's SP_OUT_BINDTYPE property selects: none, an output
 * parameter named in OUT_PARAM, or the return value. The category cell editor offers these
 * choices. applyValue turns the chosen value into those two properties. SPWritebackCellRenderer
 * reads both properties back to draw an icon and label. getIcon serves both the editor's
 * categories and the renderer, so a type shows the same icon in each.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.SPBindTargetType;
import com.garvozo.factorysql.designer.model.CategorizedValue;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.controls.ItemTargetCellEditor;
import com.garvozo.factorysql.designer.model.datamodels.ColumnListComboBoxModel;
import com.garvozo.factorysql.designer.model.renderers.ItemNameRenderer;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;
import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.common.TypeUtilities;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;

public class SPWriteBackColumn extends ItemNameColumn
{
    public SPWriteBackColumn(SchemaContext schema)
    {
        super("fsql.items.config.parameters.WritebackBinding", true);
        setCellEditor(createCellEditor(schema));
    }

    @SuppressWarnings("unchecked")
    protected TableCellEditor createCellEditor(SchemaContext schema)
    {
        // The editor is built on OUT_PARAM and SP_OUT_BINDTYPE, the same two properties that
        // applyValue writes.
        ItemTargetCellEditor<SPBindTargetType> cellEditor =
                new ItemTargetCellEditor<SPBindTargetType>(schema, CommonItemProperties.OUT_PARAM,
                        CommonItemProperties.SP_OUT_BINDTYPE, SPBindTargetType.OUTPUT);

        cellEditor.addCategory("None", getIcon(SPBindTargetType.NONE), SPBindTargetType.NONE, true,
                null, Color.WHITE, Color.DARK_GRAY);

        // "Out Param" is only offered when a schema is given, because its choices come from a
        // column list model built on that schema; without one the editor offers just None and
        // Return.
        if (schema != null)
        {
            cellEditor.addCategory("Out Param", getIcon(SPBindTargetType.OUTPUT), SPBindTargetType.OUTPUT,
                    false, new ColumnListComboBoxModel(schema));
        }

        cellEditor.addCategory("Return", getIcon(SPBindTargetType.RETURN), SPBindTargetType.RETURN,
                true, null);
        return cellEditor;
    }

    @Override
    protected TableCellRenderer createItemCellRenderer()
    {
        return new SPWritebackCellRenderer();
    }

    /**
     * NONE maps to no icon, OUTPUT and RETURN to fixed vector icons, and any other type falls back
     * to the error icon.
     */
    protected Icon getIcon(SPBindTargetType targetType)
    {
        switch (targetType)
        {
            case NONE:
                return null;
            case OUTPUT:
                return VectorIcons.get("database");
            case RETURN:
                return VectorIcons.get("expressions");

            default:
                return GroupIconUtil.getIcon("error", "16");
        }
    }

    @Override
    public boolean applyValue(ConfigController groupController, ItemRowInfo row, Object value)
    {
        boolean changed = false;
        ItemConfig target = row.getItem();

        // The name is the categorized value's inner value, or the raw value itself, turned into a
        // string.
        String targetName = TypeUtilities
                .toString(value instanceof CategorizedValue ? ((CategorizedValue) value).getValue()
                                   : value);
        // A blank name or the NONE category only resets the bind type; OUT_PARAM keeps its
        // previous name.
        if (StringUtils.isBlank(targetName) ||
                (value instanceof CategorizedValue && SPBindTargetType.NONE == ((CategorizedValue) value).getCategory()))
        {
            // set the target type to none
            if (target.getPropertyValue(CommonItemProperties.SP_OUT_BINDTYPE) != SPBindTargetType.NONE)
            {
                target.setPropertyValue(CommonItemProperties.SP_OUT_BINDTYPE, SPBindTargetType.NONE);
                changed = true;
            }
        }
        else
        {
            if (value instanceof CategorizedValue)
            {
                CategorizedValue<SPBindTargetType> itmTar = (CategorizedValue<SPBindTargetType>) value;
                SPBindTargetType newType = itmTar.getCategory();

                // The bind type is written only when it differs, so choosing the current type
                // doesn't count as a change.
                if (!TypeUtilities.equals(target.getPropertyValue(CommonItemProperties.SP_OUT_BINDTYPE), newType))
                {
                    target.setPropertyValue(CommonItemProperties.SP_OUT_BINDTYPE, newType);
                    changed = true;
                }

                // For OUTPUT the parameter name is compared ignoring case; e.g. an item set to
                // RETURN with OUT_PARAM "result", given OUTPUT "Result", gets its type changed but
                // keeps "result", and the call returns true. For RETURN, OUT_PARAM is left as it
                // was.
                if (newType == SPBindTargetType.OUTPUT && !TypeUtilities.isNullOrEmpty(targetName) &&
                        !TypeUtilities.equalsIgnoreCase(target.getPropertyValue(CommonItemProperties.OUT_PARAM),
                                itmTar.getValue()))
                {
                    target.setPropertyValue(CommonItemProperties.OUT_PARAM, targetName);
                    changed = true;
                }
            }
            else if (!TypeUtilities.equalsIgnoreCase(target.getPropertyValue(CommonItemProperties.OUT_PARAM), targetName))
            {
                target.setPropertyValue(CommonItemProperties.OUT_PARAM, targetName);
                changed = true;
            }
        }

        // True only when a property was written; applying the same choice twice returns false the
        // second time.
        return changed;
    }

    protected class SPWritebackCellRenderer extends ItemNameRenderer
    {

        @Override
        protected Icon getIcon(ItemConfig item)
        {
            // The icon follows the bind type stored in the item's properties, through the column's
            // shared mapping.
            return SPWriteBackColumn.this.getIcon(CommonItemProperties.SP_OUT_BINDTYPE.getValueFrom(item.getProperties()));
        }

        @Override
        protected String getDisplayText(ItemConfig item)
        {
            SPBindTargetType type = item.getPropertyValue(CommonItemProperties.SP_OUT_BINDTYPE);

            // NONE and RETURN show fixed labels; OUTPUT and any other type show the stored
            // parameter name.
            switch (type)
            {
                case NONE:
                    return "None";

                case OUTPUT:
                    return CommonItemProperties.OUT_PARAM.getValueFrom(item.getProperties());
                case RETURN:
                    return "Return Value";
                default:
                    return CommonItemProperties.OUT_PARAM.getValueFrom(item.getProperties());
            }
        }
    }
}
