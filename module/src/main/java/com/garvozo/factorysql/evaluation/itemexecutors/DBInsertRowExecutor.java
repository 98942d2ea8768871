/*
 * Inserts a new row on every post-evaluation and does nothing during pre-evaluation. The first
 * getWriteQuery call builds the INSERT text once. It puts writable items in as ? placeholders and
 * static values in as literal text. Every call copies the items' current write values into the
 * parameter array and clears their pending flags. postEvaluate runs the prepared insert on the
 * primary connection and closes that connection. It then adds to the group's write count.
 */
package com.garvozo.factorysql.evaluation.itemexecutors;

import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.items.DBColumnEvaluationItem;
import com.garvozo.ignition.gateway.datasource.SRConnection;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements an executor that writes to a database in an insert manner (ie always creates a new row). Writes only
 * occur when a new value is encountered (during postEvaluate phase) no matter what write type is defined. Collects
 * all writable items and static values and sends them off as one consolidated insert command to the database.
 */
public class DBInsertRowExecutor extends DBQueryRowExecutor {

    /**
     * Built on first use and then reused, so its text stays fixed after that.
     */
    private Query query = null;

    public DBInsertRowExecutor(String tableName, String colQuoteChar, Logger logger) {
        super(tableName, colQuoteChar, logger);
    }

    public void preEvaluate(GroupEvaluationContext token) {
    }

    public void postEvaluate(GroupEvaluationContext token) throws EvaluationException {
        Query q = getWriteQuery();
        // With no columns the command is null, so no statement runs.
        if ((q != null) && (q.command != null) && (!"".equals(q.command))) {
            try {
                SRConnection conn = token.openPrimaryConnection();
                try {
                    conn.runPrepUpdate(q.command, q.params);
                } finally {
                    if (conn != null)
                        conn.close();
                }
            } catch (SQLException e) {
                // The SQLException is wrapped, so the write count below is not added when the
                // insert fails.
                throw new EvaluationException(e);
            }
        }
        // Adds one write per column in the statement, counting static values as well as writable
        // items.
        token.incrementDBWriteCount(getWriteItems().size() + getStaticValues().size());
    }

    protected Query getWriteQuery() {
        if (query == null)
            createQuery();
        latchWriteValues();
        return query;
    }

    /**
     * With writable items a and b, static column c holding 5 and quote character ", the text
     * becomes INSERT INTO t("a","b","c") VALUES(?,?,5). deleteCharAt removes each trailing comma.
     */
    private void createQuery() {
        StringBuilder cols = new StringBuilder();
        StringBuilder params = new StringBuilder();
        boolean newVals = false;
        String qc = getColQuoteChar();
        for (int i = 0; i < getWriteItems().size(); i++) {
            cols.append(qc).append(getWriteItems().get(i).getColumnName()).append(qc).append(",");
            params.append("?,");
            newVals = true;
        }
        for (DBItemExecutor.DBStaticValue v : getStaticValues()) {
            cols.append(qc).append(v.getColumnName()).append(qc).append(",");
            params.append(v.getValue()).append(",");
            newVals = true;
        }
        query = new Query();
        if (newVals) {
            query.command = String.format("INSERT INTO %s(%s) VALUES(%s)",
                    getTableName(), cols.deleteCharAt(cols.length() - 1).toString(),
                    params.deleteCharAt(params.length() - 1).toString());
            // Sized to the writable items only, because static values are already part of the text
            // and take no parameter.
            query.params = new Object[getWriteItems().size()];
        }
    }

    /**
     * Fills the parameters in the same order as the placeholders were written. Clearing
     * write-pending here marks each value as sent.
     */
    private void latchWriteValues() {
        List<DBColumnEvaluationItem> items = getWriteItems();
        for (int i = 0; i < items.size(); i++) {
            DBColumnEvaluationItem itm = items.get(i);
            query.params[i] = getWriteValue(itm);
            itm.resetWritePending();
        }
    }
}
