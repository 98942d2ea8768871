package com.garvozo.factorysql.evaluation.itemexecutors;

import org.apache.log4j.Logger;

/**
 * Provides a helper abstract class that implements a getWriteQuery method that allows implementing classes to gather
 * information in some manner that will later be turned into a query
 */
public abstract class DBQueryRowExecutor extends DBRowExecutor {


    public DBQueryRowExecutor(String tablename, String colQuoteChar, Logger logger) {
        super(tablename, colQuoteChar, logger);
    }

    /**
     * May return null when there is nothing to write, so callers check both the query and its
     * command.
     */
    protected abstract Query getWriteQuery();

    /**
     * command holds SQL with "?" placeholders, and params must supply their values in the same
     * order.
     */
    protected static class Query {
        public String command;
        public Object[] params;

        public Query() {

        }

        public Query(String c, Object[] p) {
            command = c;
            params = p;
        }
    }
}
