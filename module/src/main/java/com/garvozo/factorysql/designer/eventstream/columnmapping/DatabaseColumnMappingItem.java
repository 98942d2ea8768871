/*
 * Mutable row behind one column mapping. It is seeded from a config Column, and the table model
 * edits it in place through the setters.
 */
package com.garvozo.factorysql.designer.eventstream.columnmapping;

import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig;
import com.garvozo.ignition.common.expressions.ExpressionValue;

public class DatabaseColumnMappingItem {
    private String type;
    private ExpressionValue expression;
    private String columnName;

    public DatabaseColumnMappingItem(DatabaseHandlerConfig.Column column) {
        this.columnName = column.name();
        this.type = column.type();
        this.expression = column.value();
    }

    public String columnName() {
        return columnName;
    }

    public String type() {
        return type;
    }

    public ExpressionValue expression() {
        return expression;
    }

    public void setColumnName(String name) {
        this.columnName = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExpression(ExpressionValue expression) {
        this.expression = expression;
    }

    /**
     * Builds a new Column from the current fields on every call, which is how the SQL preview sees
     * the name, type and value after edits.
     */
    public DatabaseHandlerConfig.Column getColumn() {
        return new DatabaseHandlerConfig.Column(columnName, type, expression);
    }
}
