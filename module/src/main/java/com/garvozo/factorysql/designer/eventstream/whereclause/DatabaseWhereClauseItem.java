/*
 * Holds one editable where-clause row taken from a configuration column, letting table edits
 * change its name, operator and expression before getColumn turns it back into a column record.
 */
package com.garvozo.factorysql.designer.eventstream.whereclause;

import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig;
import com.garvozo.ignition.common.expressions.ExpressionValue;

/**
 * Class representing a single row of its parent table
 */
public class DatabaseWhereClauseItem {

    private String operator;
    private ExpressionValue expression;
    private String name;

    /**
     * The column's type value fills the operator field, and getColumn passes operator back in that
     * same second position.
     */
    public DatabaseWhereClauseItem(DatabaseHandlerConfig.Column column) {
        this.name = column.name();
        this.operator = column.type();
        this.expression = column.value();
    }

    public String name() {
        return this.name;
    }

    public String operator() {
        return this.operator;
    }

    public ExpressionValue expression() {
        return this.expression;
    }

    public void setColumnName(String name) {
        this.name = name;
    }

    public void setOperation(String operation) {
        this.operator = operation;
    }

    public void setExpression(ExpressionValue expression) {
        this.expression = expression;
    }

    /**
     * Builds a fresh Column from the current field values on each call, so setter edits made after
     * construction are included.
     */
    public DatabaseHandlerConfig.Column getColumn() { return new DatabaseHandlerConfig.Column(name, operator, expression); }
}
