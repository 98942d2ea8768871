/*
 * Shows one live value per item in a table column and writes edited values back to the item.
 * getValue looks up the item's values in the LiveValueProvider and picks the entry at ndx. It maps
 * a missing or uncertain entry to null, a non-good quality to an InfoValue holding the quality
 * text, and a good null to NULL_VALUE. ValueRenderer greys out null and InfoValue cells and
 * formats fractional numbers and arrays. applyValue converts the edited value to the item's target
 * data type before writing it through the project controller.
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
import com.garvozo.ignition.common.util.ScientificNumberFormat;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Array;
import java.util.StringJoiner;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ValueColumn extends ItemListColumn {
    LiveValueProvider valueProvider;
    protected static final InfoValue NULL_VALUE = new InfoValue("null");
    protected static final InfoValue UNKNOWN_VALUE = new InfoValue("unknown");
    // Index into the provider's values for an item; 0 is the source value.
    int ndx;

    public ValueColumn(LiveValueProvider valueProvider, int ndx) {
        // Index 0 gets the source-value header key, and every other index gets the plain value
        // key.
        super(ndx == 0 ? "fsql.items.config.columns.SourceValue" : "fsql.items.config.columns.Value", true);
        this.ndx = ndx;
        this.valueProvider = valueProvider;
        setCellEditor(new ValueCellEditor());
    }

    @Override
    public Object getValue(ItemRowInfo itemInfo) {
        QualifiedValue[] vals = valueProvider.getValue(itemInfo.getItemId());
        // A null or too-short array is treated as having no value, so the cell renders as "N/A".
        QualifiedValue v = vals != null && vals.length > ndx ? vals[ndx] : null;
        // Uncertain quality is shown the same as a missing value, not as quality text.
        if (v == null || v.getQuality().isUncertain()) {
            return null;
        } else if (!v.getQuality().isGood()) {
            return new InfoValue(v.getQuality().toString());
        } else {
            // A good value of null shows the text "null", which is distinct from the "N/A" used
            // for no value.
            if (v.getValue() == null) return NULL_VALUE;
            else return v.getValue();
        }
    }

    @Override
    public TableCellRenderer getCellRenderer() {
        return new ValueRenderer();
    }

    @Override
    public boolean applyValue(ConfigController groupController, ItemRowInfo row, Object value) {
        // Starting at String means the ClassCastException message can still name a type if the
        // failure happens before dType is reassigned.
        DataType dType = DataType.String;
        try {
            dType = row.getItem().getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE);
            Object writeVal = TypeUtilities.coerce(value, dType.getJavaType());
            groupController.getProjectController().writeToItem(row.getItem().getName(), writeVal);
        } catch (ClassCastException cce) {
            ErrorUtil.showError(String.format("Invalid value. Value \"%s\" cannot be converted to the item's datatype of \"%s\"",value, dType.name()));
        } catch (Exception e) {
            ErrorUtil.showError("Error writing to item.", e);
        }
        // Every path returns false, whether the write succeeded, failed conversion or threw.
        return false;
    }

    protected static class ValueRenderer extends DefaultTableCellRenderer {
        protected ScientificNumberFormat floatFormat = new ScientificNumberFormat(3, 1e-4);
        protected int arrayRenderLength = 10;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel ret = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (value == null || value instanceof InfoValue) {
                // Selected rows keep the table's selection foreground colour.
                if (!isSelected) ret.setForeground(Color.GRAY);
                ret.setText(value == null ? "N/A" : value.toString());
            } else {
                if (!isSelected) ret.setForeground(Color.BLACK);
                // Values that are neither fractional nor arrays keep the text set by the
                // superclass call.
                if (TypeUtilities.isFractional(value.getClass())) {
                    ret.setText(floatFormat.format(value));
                } else if (value.getClass().isArray()) {
                    ret.setText(renderArray(value));
                }
            }

            return ret;
        }

        protected String renderArray(Object value) {
            int size = Array.getLength(value);
            StringJoiner joiner = new StringJoiner(", ", "[", "]");
            // At most arrayRenderLength elements are listed; for example, a 15-element int array
            // renders as "[0, 1, …, 9, …]", with ten numbers and then the ellipsis.
            for (int i = 0; i < Math.min(size, arrayRenderLength); i++) {
                joiner.add(String.valueOf(Array.get(value, i)));
            }
            if (size > arrayRenderLength) joiner.add("…");
            return joiner.toString();
        }
    }

    /**
     * Wraps display-only text so the renderer can grey it out and tell it apart from a real String
     * value.
     */
    protected static class InfoValue {
        public String displayString;

        public InfoValue(String display) {
            displayString = display;
        }

        @Override
        public String toString() {
            return displayString;
        }
    }

    protected static class ValueCellEditor extends DefaultCellEditor {
        public ValueCellEditor() {
            super(new JTextField());
            ((JTextField) getComponent()).setBorder(null);
            // Editing starts only on a third click, so single and double clicks just select the
            // cell.
            setClickCountToStart(3);
        }
    }
}
