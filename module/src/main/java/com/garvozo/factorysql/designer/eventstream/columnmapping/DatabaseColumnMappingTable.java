/*
 * Sets up the Swing table that edits column mappings on top of a DatabaseColumnMappingTableModel.
 * The constructor gives each of the model's three column indices a renderer. The type and
 * expression columns also get editors: a fixed drop-down of type names, and an expression editor
 * built from the supplied function factory and checker.
 */
package com.garvozo.factorysql.designer.eventstream.columnmapping;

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

public class DatabaseColumnMappingTable extends BindableTable<DatabaseColumnMappingItem> {

    public DatabaseColumnMappingTable(
            FunctionFactory functionFactory,
            ExpressionValueSyntaxValidator.ExpressionChecker expressionChecker) {
        super(new DatabaseColumnMappingTableModel());

        TableUtilities.installPlainFontTableHeader(this);
        initializeNameColumn();
        initializeTypeColumn();
        initializeExpressionColumn(functionFactory, expressionChecker);

        // 26 pixels, taller than JTable's default of 16.
        setRowHeight(26);
    }

    private void initializeNameColumn() {
        TableColumn column = getColumnModel().getColumn(DatabaseColumnMappingTableModel.NAME_COLUMN);
        column.setCellRenderer(new StringCellRenderer());

    }

    private void initializeTypeColumn() {

        // Choosing String is what makes the SQL preview quote a value, because applyValue compares
        // the type with string ignoring case. Every other entry shows the value unquoted.
        var typeOptions = new JComboBox<>(
                List.of("Int1", "Int2", "Int4", "Int8", "Float4", "Float8", "Boolean", "String", "DateTime").toArray(String[]::new)
        );

        TableColumn column = getColumnModel().getColumn(DatabaseColumnMappingTableModel.TYPE_COLUMN);
        column.setCellRenderer(new CollectionCellRenderer());
        column.setCellEditor(new DefaultCellEditor(typeOptions));
    }

    private void initializeExpressionColumn(
        FunctionFactory functionFactory,
        ExpressionValueSyntaxValidator.ExpressionChecker expressionChecker) {
        TableColumn column = getColumnModel().getColumn(DatabaseColumnMappingTableModel.EXPRESSION_COLUMN);

        // The renderer and editor are separate instances but are built from the same factory and
        // checker.
        column.setCellRenderer(new ExpressionValueCellRenderer(functionFactory, expressionChecker));
        column.setCellEditor(new ExpressionValueCellEditor(functionFactory, expressionChecker));
    }

}
