/*
 * Builds a Swing table for editing a bound list of where-clause items, backed by
 * DatabaseWhereClauseTableModel. Once the model is installed, columns are set up by position: 0
 * shows the name as text, 1 takes a comparison operator from a fixed drop-down, and 2 holds an
 * expression drawn and edited through the function factory.
 */
package com.garvozo.factorysql.designer.eventstream.whereclause;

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

public class DatabaseWhereClauseTable extends BindableTable<DatabaseWhereClauseItem> {

    public DatabaseWhereClauseTable(FunctionFactory functionFactory) {

        super(new DatabaseWhereClauseTableModel());
        TableUtilities.installPlainFontTableHeader(this);

        initializeNameColumn();
        initializeOperationColumn();
        initializeExpressionColumn(functionFactory);

        setRowHeight(26);
    }

    private void initializeNameColumn() {

        TableColumn nameColumn = this.getColumnModel().getColumn(0);
        nameColumn.setCellRenderer(new StringCellRenderer());
    }

    private void initializeOperationColumn() {

        // Seven operators are offered, with <> for not-equal. The combo box is not editable by
        // default, so only these strings can be chosen, and DefaultCellEditor stores the choice as
        // the cell value.
        JComboBox<String> options = new JComboBox<>(
            List.of("=", ">", "<", ">=", "<=", "<>", "LIKE").toArray(String[]::new));

        TableColumn operationColumn = this.getColumnModel().getColumn(1);
        operationColumn.setCellRenderer(new CollectionCellRenderer());
        operationColumn.setCellEditor(new DefaultCellEditor(options));
    }

    private void initializeExpressionColumn(FunctionFactory functionFactory) {

        TableColumn expressionColumn = this.getColumnModel().getColumn(2);
        // The renderer and the editor get the same factory instance, so an expression is shown and
        // edited with one set of functions.
        expressionColumn.setCellRenderer(new ExpressionFieldCellRenderer(functionFactory));
        expressionColumn.setCellEditor(new ExpressionFieldCellEditor(functionFactory));
    }
}
