/*
 * Exposes a list of DatabaseWhereClauseItem rows as a three-column table of name, operator and
 * value expression. Each cell is read from the item's accessors, and each edit is written back
 * through the item's setters. Every cell reports itself editable, and each write fires a
 * single-row update so the table repaints that row.
 */
package com.garvozo.factorysql.designer.eventstream.whereclause;

import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.designer.mvvm.binders.swing.AbstractBindableTableModel;
import com.garvozo.ignition.designer.mvvm.binders.swing.BindableTable;

/**
 * Model defining a table our where clause definitions
 */
public class DatabaseWhereClauseTableModel extends AbstractBindableTableModel<DatabaseWhereClauseItem> implements BindableTable.Editable {
    public static final int NAME_COLUMN = 0;
    public static final int OPERATOR_COLUMN = 1;
    public static final int EXPRESSION_COLUMN = 2;

    @Override
    public String getColumnName(int column) {
        return switch (column) {
            case NAME_COLUMN -> "Column Name";
            case OPERATOR_COLUMN -> "Operator";
            case EXPRESSION_COLUMN -> "Value Expression";
            // Indices outside 0 to 2 get the header "Undefined" instead of failing.
            default -> "Undefined";
        };
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int column) {
        DatabaseWhereClauseItem item = getItem(rowIndex);
        return switch (column) {
            case NAME_COLUMN -> item.name();
            case OPERATOR_COLUMN -> item.operator();
            case EXPRESSION_COLUMN -> item.expression();
            default -> null;
        };
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {

        // A row index at or past the row count is ignored without error. For example, writing row
        // 3 of a three-row table does no item lookup and fires no update event.
        if (rowIndex >= getRowCount()) {
            return;
        }

        DatabaseWhereClauseItem item = getItem(rowIndex);
        switch (columnIndex) {
            case NAME_COLUMN -> item.setColumnName((String) value);
            case OPERATOR_COLUMN -> item.setOperation((String) value);
            case EXPRESSION_COLUMN -> item.setExpression((ExpressionValue) value);
            // Unknown columns throw here, unlike getColumnName and getValueAt, which fall back to
            // a default.
            default -> throw new IllegalStateException("Undefined column: %d".formatted(columnIndex));
        }

        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    @Override
    public void setEditEnabled(boolean enabled) {
    }
}
