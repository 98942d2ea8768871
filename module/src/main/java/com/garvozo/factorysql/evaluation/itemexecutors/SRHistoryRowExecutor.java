/*
 * After evaluation, turns a row's write items and static values into one historical record and
 * stores it. postEvaluate calls getRecord, which builds a record named after the table and the
 * captured logger name and clears each write item's pending value as it goes. The record is then
 * handed either to the gateway history manager for the context's datasource or written straight to
 * a primary connection that is always closed afterward. A stored record adds its column count to
 * the context's write count; with no columns, nothing is stored and a debug message is logged.
 */
package com.garvozo.factorysql.evaluation.itemexecutors;

import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.items.DBColumnEvaluationItem;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.history.BasicHistoricalRecord;
import com.garvozo.ignition.gateway.history.DatasourceData;
import com.garvozo.ignition.gateway.history.LiteralHistoricalColumn;
import com.garvozo.ignition.gateway.history.ValueHistoricalColumn;
import com.garvozo.ignition.gateway.util.DBUtilities;

import org.apache.log4j.Logger;

/**
 * A DBRowExecutor which stores its row as a historical record.
 */
public class SRHistoryRowExecutor extends DBRowExecutor {

    String loggerName;
    
    /**
     * Starts true, which selects the history-manager path over the direct connection write.
     */
    private boolean useSF = true;
    
    public SRHistoryRowExecutor(String tableName, String colQuoteChar, Logger logger) {
        super(tableName, colQuoteChar, logger);
        // The name is kept because each built record takes the logger name as a string.
        loggerName = logger.getName();
    }

    @Override
    public void preEvaluate(GroupEvaluationContext token) throws EvaluationException {
        // nothing to do before evaluation
    }

    @Override
    public void postEvaluate(GroupEvaluationContext token) throws EvaluationException {

        DatasourceData record = getRecord();

        try {
            if (record != null) {

                // store through the history manager, or directly to the primary connection
                if ( useSF ) {
                    token.getGatewayContext().getHistoryManager().storeHistory( token.getDatasourceName(), record );
                } else {
                    SRConnection conn = token.openPrimaryConnection();
    
                    try {
                        record.storeToConnection(conn);
                    } finally {
                        DBUtilities.close(conn);
                    }
                }

                // Counts one write per column: for example, 3 write items and 2 static values add
                // 5.
                token.incrementDBWriteCount(getWriteItems().size() + getStaticValues().size());
            } else if (getLogger().isDebugEnabled()) {
                getLogger().debug("Group has no writable items. No record will be stored to the database.");
            }
        } catch (Exception e) {
            // An EvaluationException is rethrown as-is so it is not wrapped twice; any other
            // failure is wrapped.
            if (e instanceof EvaluationException) {
                throw (EvaluationException) e;
            }
            throw new EvaluationException(e);
        }
    }

    protected DatasourceData getRecord() {
        // Returns null when there are no columns, which sends postEvaluate to the debug-log
        // branch.
        if (getWriteItems().size() == 0 && getStaticValues().size() == 0) return null;

        BasicHistoricalRecord record = new BasicHistoricalRecord(getTableName(), loggerName);
        for (int i = 0; i < getWriteItems().size(); i++) {
            // columns are added in the order of the write items
            DBColumnEvaluationItem itm = getWriteItems().get(i);
            // The value comes from getWriteValue(itm), while quality and timestamp come from the
            // item's pending write, which is a derived UNKNOWN value when none is pending.
            QualifiedValue twv = new BasicQualifiedValue(getWriteValue(itm), itm.getWriteValue().getQuality(), itm.getWriteValue().getTimestamp() );
    
            record.getColumns().add( new ValueHistoricalColumn( itm.getColumnName(), twv) );
            // Clearing the pending write here means each pending value goes into only one record.
            itm.resetWritePending();
        }
        // Static values follow the write items as literal columns.
        for (DBItemExecutor.DBStaticValue v : getStaticValues()) {
            record.getColumns().add(new LiteralHistoricalColumn(v.getColumnName(), v.getValue()));
        }

        return record;
    }
}
