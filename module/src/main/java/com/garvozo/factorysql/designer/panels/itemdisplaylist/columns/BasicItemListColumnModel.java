/*
 * Builds the fixed set of columns for an item table and gives callers access to the target and
 * source value columns. The constructor stores the schema and mode flag first. Then createColumns
 * builds the column list in display order, and each column is added in turn. Model indices are
 * handed out in sequence. The comparison mode column exists only when includeItemMode is true, so
 * when present it shifts every later index by one, and the table model that reads these indices
 * has to follow the same layout.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist.columns;

import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.designer.model.SchemaContext;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.LiveValueProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Provides a table column model for an item panel using a list of items
 */
public class BasicItemListColumnModel extends DefaultTableColumnModel {
    /**
     * Read by createColumns to decide whether the comparison mode column is built.
     */
    boolean includeMode;
    SchemaContext schemaContext;
    ItemTargetColumn targetCol;
    /**
     * Stays null when no value provider was given, because placeholder columns are used instead.
     */
    ValueColumn sourceValueCol = null;

    public BasicItemListColumnModel(LiveValueProvider valueProvider, SchemaContext schemaContext,
                                    boolean includeItemMode) {
        this.schemaContext = schemaContext;
        includeMode = includeItemMode;

        // Called after both fields above are set, because createColumns reads includeMode and
        // passes schemaContext to the target column.
        List<ItemListColumn> columns = createColumns(valueProvider);
        for (int i = 0; i < columns.size(); i++) {
            addColumn(columns.get(i));
        }
    }

    @Override
    public TableColumn getColumn(int columnIndex) {
        return super.getColumn(columnIndex);
    }

    protected List<ItemListColumn> createColumns(LiveValueProvider valueProvider) {
        List<ItemListColumn> ret = new ArrayList<ItemListColumn>();
        ItemListColumn c;
        // Next model index. For example, with includeMode false the target column gets index 3;
        // with it true, the target column gets index 4.
        int j = 0;
        c = new ItemNameColumn();
        c.setModelIndex(j++);
        ret.add(c);

        // Source value column
        if (valueProvider == null) {
            c = new EmptyColumn("fsql.items.config.columns.SourceValue");
        } else {
            sourceValueCol = new ValueColumn(valueProvider, 0);
            c = sourceValueCol;
        }
        c.setModelIndex(j++);
        c.setPreferredWidth(30);
        ret.add(c);

        // Value column
        if (valueProvider == null) {
            c = new EmptyColumn("fsql.items.config.columns.Value");
        } else {
            c = new ValueColumn(valueProvider, 1);
        }
        c.setModelIndex(j++);
        c.setPreferredWidth(30);
        ret.add(c);

        if (includeMode) {
            c = new MetaPropItemListColumn(CommonItemProperties.COMPARISON_MODE, new ItemDirectionCellRenderer(), true);
            c.setModelIndex(j++);
            // Gives the comparison mode column a combo box editor offering the five modes. The
            // same renderer draws a mode both in the table cell and in the drop-down list.
            JComboBox itemModeEditor = new JComboBox();
            itemModeEditor.setBorder(null);
            itemModeEditor.setModel(new DefaultComboBoxModel(new ItemComparisonMode[]{
                    ItemComparisonMode.INHERITED,
                    ItemComparisonMode.ONEWAY_PRIMARY,
                    ItemComparisonMode.ONEWAY_SECONDARY,
                    ItemComparisonMode.BIDIR_PRIMARY,
                    ItemComparisonMode.BIDIR_SECONDARY,
            }));
            itemModeEditor.setRenderer(new ItemDirectionCellRenderer());
            c.setCellEditor(new DefaultCellEditor(itemModeEditor));
            ret.add(c);
        }

        targetCol = new ItemTargetColumn(schemaContext);
        c = targetCol;
        c.setModelIndex(j++);
        ret.add(c);

        c = new ItemDataTypeColumn();
        c.setModelIndex(j++);
        c.setPreferredWidth(50);
        ret.add(c);


        c = new ItemPropertiesColumn();
        c.setModelIndex(j++);
        c.setPreferredWidth(50);
        ret.add(c);
        return ret;
    }

    public ItemTargetColumn getTargetColumn() {
        return targetCol;
    }

    public ValueColumn getValueColumn() {
        return sourceValueCol;
    }
}
