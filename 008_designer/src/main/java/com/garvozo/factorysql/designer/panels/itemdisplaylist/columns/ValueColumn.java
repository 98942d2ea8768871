/*
 * Shows and edits one live value per item row in a table column. getValue takes the value array
 * the LiveValueProvider returns for the row's item and picks the element at ndx. It turns bad
 * quality and null values into InfoValue labels, which ValueRenderer draws gray. An edit starts
 * with a triple click in ValueCellEditor and ends in applyValue. applyValue coerces the entered
 * value to the item's target data type and writes it through the project controller.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.ItemRowInfo;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.LiveValueProvider;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ValueColumn extends ItemListColumn
{
    /**
     * Queried on every getValue call; it returns an array of QualifiedValues per item id.
     */
    LiveValueProvider valueProvider;
    /**
     * Shared markers that the renderer draws gray with their own text, so they can't be mistaken
     * for real string values.
     */
    protected static final InfoValue NULL_VALUE = new InfoValue("null");
    protected static final InfoValue UNKNOWN_VALUE = new InfoValue("unknown");
    /**
     * Position in the provider's array that this column reads; 0 also picks the SourceValue header
     * key in the constructor, any other index the Value key.
     */
    int ndx;

    public ValueColumn(LiveValueProvider valueProvider, int ndx)
    {
        super(ndx == 0 ? "fsql.items.config.columns.SourceValue" : "fsql.items.config.columns.Value", true);

        this.ndx = ndx;
        this.valueProvider = valueProvider;
        setCellEditor(new ValueCellEditor());
    }

    @Override
    public Object getValue(ItemRowInfo itemInfo)
    {
        QualifiedValue[] vals = valueProvider.getValue(itemInfo.getItemId());

        // A missing array, or one too short for ndx, counts as no value; e.g. a one-element array
        // with ndx 1 gives null, which the renderer shows as gray "N/A".
        QualifiedValue v = vals != null && vals.length > ndx ? vals[ndx] : null;
        // Uncertain quality is treated like a missing value and also returns null.
        if (v != null && !v.getQuality().isUncertain())
        {
            // Bad quality returns the quality's text as an InfoValue instead of the value, and
            // good quality with a null value returns the shared NULL_VALUE.
            if (!v.getQuality().isGood())
                return new InfoValue(v.getQuality().toString());
            else if (v.getValue() == null)
                return NULL_VALUE;

            return v.getValue();
        }
        return null;
    }

    @Override
    public TableCellRenderer getCellRenderer()
    {
        // A fresh renderer on each call; it keeps no state between cells.
        return new ValueRenderer();
    }

    @Override
    public boolean applyValue(ConfigController groupController, ItemRowInfo row,
                              Object value)
    {
        // Starts as String so the error message can still name a type if the property lookup or
        // cast throws before dType is assigned.
        DataType dType = DataType.String;
        try
        {
            dType = (DataType) row.getItem().getPropertyValue(
                    CommonItemProperties.TARGET_DATA_TYPE);

            // A ClassCastException from this coercion, or from the cast above, is reported as an
            // invalid value naming the value and dType.
            Object writeVal = TypeUtilities.coerce(value,
                    dType.getJavaType());

            // The write is addressed by item name; any other failure is caught below and shown as
            // a generic write error.
            groupController.getProjectController().writeToItem(row.getItem().getName(), writeVal);
        }
        catch (ClassCastException cce)
        {
            ErrorUtil.showError(String
                    .format("Invalid value. Value \"%s\" cannot be converted to the item's datatype of \"%s\"",
                            value, dType.name()));
        }
        catch (Exception e)
        {
            ErrorUtil.showError("Error writing to item.", e);
        }

        // Returns false on every path, a successful write included; errors are shown in a dialog,
        // not thrown.
        return false;
    }

    protected class ValueRenderer extends DefaultTableCellRenderer
    {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column)
        {
            // The superclass has already set selection colors and the text from the value's
            // toString.
            JLabel ret = (JLabel) super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);


            // Null cells read "N/A" and InfoValue cells their display string, both gray.
            if (value == null || value instanceof InfoValue)
            {
                ret.setForeground(Color.GRAY);
                ret.setText(value == null ? "N/A" : value.toString());
            }
            else
            {
                ret.setForeground(Color.BLACK);
                // Fractional numbers get exactly three decimals, e.g. 2.0/3 shows as 0.667 with
                // the default locale's separator; all other values keep the superclass text.
                if (TypeUtilities.isFractional(value.getClass()))
                {
                    // Format floating-point values to have 3 places after the decimal
                    if (TypeUtilities.isAssignable(Float.class, value.getClass()))
                    {
                        ret.setText(String.format("%.3f", TypeUtilities.toFloat(value)));
                    }
                    else
                    {
                        ret.setText(String.format("%.3f", TypeUtilities.toDouble(value)));
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Wrapper that marks a value as status text for the renderer, which checks for this type to
     * choose gray over black.
     */
    protected static class InfoValue
    {
        public String displayString;

        public InfoValue(String display)
        {
            displayString = display;
        }

        @Override
        public String toString()
        {
            return displayString;
        }
    }


    protected class ValueCellEditor extends DefaultCellEditor
    {

        public ValueCellEditor()
        {
            // The text field's border is removed so the editor sits flush in the cell.
            super(new JTextField());
            ((JTextField) getComponent()).setBorder(null);
            // Three clicks are needed to start editing, so single and double clicks only select
            // the row.
            this.setClickCountToStart(3);
        }
    }
}
