/*
 * Maps a list of DatabaseColumnMappingItem rows onto three editable columns: name, type and value
 * expression. Reads go to the item getters and writes go to its setters, and each write fires an
 * update for that row.
 */
package com.garvozo.factorysql.designer.eventstream.columnmapping;

import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.designer.mvvm.binders.swing.AbstractBindableTableModel;

/**
 * Table model to control interactions with database table.
 */
public class DatabaseColumnMappingTableModel extends AbstractBindableTableModel<DatabaseColumnMappingItem> {

    /**
     * The table also uses these indices to find its columns, so getColumnCount must equal the
     * number defined here.
     */
    public final static int NAME_COLUMN = 0;
    public final static int TYPE_COLUMN = 1;
    public final static int EXPRESSION_COLUMN = 2;

    public String getColumnName(int column) {
        return switch (column) {
            case NAME_COLUMN -> "Column Name";
            case TYPE_COLUMN -> "Column Type";
            case EXPRESSION_COLUMN -> "Value Expression";
            default -> "Undefined";
        };
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int column) {
        var item = getItem(rowIndex);

        return switch (column) {
            case NAME_COLUMN -> item.columnName();
            case TYPE_COLUMN -> item.type();
            case EXPRESSION_COLUMN -> item.expression();
            // An unknown column index yields null here, while setValueAt throws for the same
            // input.
            default -> null;
        };
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // A row past the end is ignored without error.
        if (rowIndex >= getRowCount()) {
            return;
        }
        var item = getItem(rowIndex);
        switch (columnIndex) {
            // The casts expect a String for name and type and an ExpressionValue for the
            // expression; any other value raises ClassCastException.
            case NAME_COLUMN -> item.setColumnName((String) value);
            case TYPE_COLUMN -> item.setType((String) value);
            case EXPRESSION_COLUMN -> item.setExpression((ExpressionValue) value);
            default -> throw new IllegalStateException("Undefined column: %d".formatted(columnIndex));
        }
        // Notifies listeners about this one row only, so bound views refresh it.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
