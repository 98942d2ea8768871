/*
 * Builds the Swing table for where-clause rows on top of DatabaseWhereClauseTableModel: a plain
 * string renderer on the name column, a fixed operator drop-down on the operator column, and
 * expression rendering and editing on the value column. Each column is looked up by the model's
 * index constants, so the model passed to the super call must already be installed when the
 * initializers run. Values committed through these editors go to the model's setValueAt, which
 * stores them in the row item and refreshes that row.
 */
package com.garvozo.factorysql.designer.eventstream.whereclause;

import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.designer.gui.TableUtilities;
import com.garvozo.ignition.designer.gui.cellrenderer.CollectionCellRenderer;
import com.garvozo.ignition.designer.gui.cellrenderer.StringCellRenderer;
import com.garvozo.ignition.designer.gui.expressionfield.renderer.ExpressionValueCellEditor;
import com.garvozo.ignition.designer.gui.expressionfield.renderer.ExpressionValueCellRenderer;
import com.garvozo.ignition.designer.gui.validation.validators.ExpressionValueSyntaxValidator;
import com.garvozo.ignition.designer.mvvm.binders.swing.BindableTable;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableColumn;

/**
 * Table representing the where clauses
 */
public class DatabaseWhereClauseTable extends BindableTable<DatabaseWhereClauseItem> {

    public DatabaseWhereClauseTable(FunctionFactory functionFactory, ExpressionValueSyntaxValidator.ExpressionChecker expressionChecker) {
        super(new DatabaseWhereClauseTableModel());
        TableUtilities.installPlainFontTableHeader(this);
        initializeNameColumn();
        initializeOperationColumn();
        initializeExpressionColumn(functionFactory, expressionChecker);
        setRowHeight(26);
    }

    private void initializeNameColumn() {
        TableColumn column = getColumnModel().getColumn(DatabaseWhereClauseTableModel.NAME_COLUMN);
        column.setCellRenderer(new StringCellRenderer());
    }

    private void initializeOperationColumn() {
        // Only these seven operator strings can be picked, and the chosen one reaches the model's
        // setValueAt, which casts it to String for the item's operator.
        JComboBox<String> operatorOptions = new JComboBox<>(List.of("=", ">", "<", ">=", "<=", "<>", "LIKE").toArray(String[]::new));
        TableColumn column = getColumnModel().getColumn(DatabaseWhereClauseTableModel.OPERATOR_COLUMN);
        column.setCellRenderer(new CollectionCellRenderer());
        column.setCellEditor(new DefaultCellEditor(operatorOptions));
    }

    private void initializeExpressionColumn(FunctionFactory functionFactory, ExpressionValueSyntaxValidator.ExpressionChecker expressionChecker) {
        TableColumn column = getColumnModel().getColumn(DatabaseWhereClauseTableModel.EXPRESSION_COLUMN);
        // The renderer and the editor get the same function factory and expression checker that
        // were passed into the constructor.
        column.setCellRenderer(new ExpressionValueCellRenderer(functionFactory, expressionChecker));
        column.setCellEditor(new ExpressionValueCellEditor(functionFactory, expressionChecker));
    }
}
