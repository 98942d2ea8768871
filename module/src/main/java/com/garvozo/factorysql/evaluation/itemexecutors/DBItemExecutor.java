/*
 * Base for database executors. It stores the column quote character and a list of static column
 * values that subclasses put into their generated SQL.
 */
package com.garvozo.factorysql.evaluation.itemexecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Base database item executor, provides simple static value storage that can be passed into specific implementers.
 */
public abstract class DBItemExecutor implements ItemExecutor {
    /**
     * Kept in the order added, and duplicate columns are not rejected.
     */
    private List<DBStaticValue> staticValues = new ArrayList<DBStaticValue>();

    private String colQuoteChar;

    protected DBItemExecutor(String colQuoteChar) {
        this.colQuoteChar = colQuoteChar;
    }

    protected List<DBStaticValue> getStaticValues() {
        return staticValues;
    }

    protected String getColQuoteChar() {
        return colQuoteChar;
    }

    public void addStaticValue(String columnName, String staticValue, boolean onlyWriteOnChange) {
        staticValues.add(new DBStaticValue(columnName, staticValue, onlyWriteOnChange));
    }


    /**
     * The value is a string that subclasses append directly to the SQL text instead of binding it.
     * DBInsertRowExecutor ignores the onChange flag.
     */
    protected static class DBStaticValue {
        private String column;
        private String value;
        private boolean onChange = false;

        public DBStaticValue(String column, String value, boolean onChange) {
            this.column = column;
            this.value = value;
            this.onChange = onChange;
        }

        public String getColumnName() {
            return column;
        }

        public String getValue() {
            return value;
        }

        public boolean getOnlyWriteOnChange() {
            return onChange;
        }
    }
}
