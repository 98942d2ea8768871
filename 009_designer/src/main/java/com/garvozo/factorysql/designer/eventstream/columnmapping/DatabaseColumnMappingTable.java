/*
 * Builds a Swing table for editing a bound list of column-mapping items, with
 * DatabaseColumnMappingTableModel supplying the columns. After the model is installed, columns 0,
 * 1 and 2 are set up by position: a name shown as text, a type picked from a fixed list, and an
 * expression edited through the given function factory. Each initializer reads a column created
 * from the model, so they must run after super.
 */
package com.garvozo.factorysql.designer.eventstream.columnmapping;

import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.designer.gui.TableUtilities;
import com.garvozo.ignition.designer.gui.cellrenderer.CollectionCellRenderer;
import com.garvozo.ignition.designer.gui.cellrenderer.StringCellRenderer;
import com.garvozo.ignition.designer.gui.expressionfield.renderer.ExpressionFieldCellEditor;
import com.garvozo.ignition.designer.gui.expressionfield.renderer.ExpressionFieldCellRenderer;
import com.garvozo.ignition.designer.mvvm.binders.swing.BindableTable;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableColumn;

public class DatabaseColumnMappingTable extends BindableTable<DatabaseColumnMappingItem> {

    public DatabaseColumnMappingTable(FunctionFactory functionFactory) {

        super(new DatabaseColumnMappingTableModel());
        TableUtilities.installPlainFontTableHeader(this);

        // Columns are looked up by view index; right after construction the view order equals the
        // model order, so these indices reach the model's first three columns.
        initializeNameColumn();
        initializeTypeColumn();
        initializeExpressionColumn(functionFactory);

        setRowHeight(26);
    }

    private void initializeNameColumn() {

        TableColumn nameColumn = this.getColumnModel().getColumn(0);
        nameColumn.setCellRenderer(new StringCellRenderer());
    }

    private void initializeTypeColumn() {

        // Nine fixed type names are offered; DefaultCellEditor writes the chosen string back as
        // the cell value.
        var options = new JComboBox<String>(
            List.of("Int1", "Int2", "Int4", "Int8", "Float4", "Float8", "Boolean", "String", "DateTime")
                .toArray(String[]::new)
        );

        TableColumn typeColumn = this.getColumnModel().getColumn(1);
        typeColumn.setCellRenderer(new CollectionCellRenderer());
        typeColumn.setCellEditor(new DefaultCellEditor(options));
    }

    private void initializeExpressionColumn(FunctionFactory functionFactory) {

        TableColumn expressionColumn = this.getColumnModel().getColumn(2);
        expressionColumn.setCellRenderer(new ExpressionFieldCellRenderer(functionFactory));
        expressionColumn.setCellEditor(new ExpressionFieldCellEditor(functionFactory));
    }
}
