/*
 * Each evaluation turns the datablock's rows into one historical record and hands it to the
 * history manager for the context's datasource. postEvaluate first runs one-time setup that, when
 * block IDs are stored, reads the table's current maximum block ID and keeps a counter for it in a
 * static map keyed by datasource, table and column, so blocks writing the same table share one
 * counter. Rows are written when force-write-all or insert-all mode is set, or when they are
 * flagged. Optional quality, row ID, block ID and timestamp values are appended after the cell
 * values in an order that createRecord and postEvaluate must both follow.
 */
package com.garvozo.factorysql.groups.blockgroup.db;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.WellKnownColumn;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.groups.blockgroup.BlockGroup;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.datasource.DatasourceStatus;
import com.garvozo.ignition.gateway.datasource.Datasource;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.history.BasicHistoricalRecord;
import com.garvozo.ignition.gateway.history.ValueHistoricalColumn;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Class that outlines data interactions with the database. This
 * class currently determines which values/rows need to be written
 * and stores them through the history manager.
 * @see Datablock
 */
public class SRHistoryDataBlock extends Datablock {
    
    /**
     * Static, so shared by every instance; runFirstConnTasks reads and fills it only while
     * synchronized on it.
     */
    private static Map<String, IdTracker> idMap = new HashMap<String, IdTracker>();
    
    private final String tableName;
    
    /**
     * True means every row is written on every evaluation, regardless of its write-required flag.
     */
    private final boolean allRows;
    
    private boolean storeBlockID = false;
    
    private boolean storeRowID = false;
    
    private boolean storeQuality = false;
    
    private boolean storeTimestamp = false;
    
    private final String blockIdCol;
    
    /**
     * Stays null when block IDs are not stored or setup has not succeeded, in which case
     * getBlockID yields -1.
     */
    private IdTracker thisIdTracker = null;
    
    /**
     * Stays true until setup succeeds, so a failed lookup is retried on the next postEvaluate.
     */
    private boolean firstConn = true;
    
    public SRHistoryDataBlock(BlockGroup owner) throws InvalidConfigurationExeception {
        super(owner);
        tableName = CommonGroupProperties.TABLE_NAME.getValueFrom(owner.getSettings());
        allRows =
                CommonGroupProperties.FORCE_WRITE_ALL.getValueFrom(getOwner().getSettings()).booleanValue() ||
                (CommonGroupProperties.REC_MODE.getValueFrom(getOwner().getSettings()) == RecordMode.INSERT_ALL);
        storeBlockID = CommonGroupProperties.STORE_BLOCK_ID
                .getValueFrom(owner.getSettings());
        storeRowID = CommonGroupProperties.STORE_ROW_ID
                .getValueFrom(owner.getSettings());
        storeQuality = CommonGroupProperties.STORE_QUALITY
                .getValueFrom(owner.getSettings());
        storeTimestamp = CommonGroupProperties.STORE_TIMESTAMP
                .getValueFrom(owner.getSettings());
        blockIdCol = getOwner().getColumnName(
            WellKnownColumn.BLOCKID);
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor#initialize()
     */
    public void initialize() throws Exception {
    }
    
    /* (non-Javadoc)
     * @see com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor#uninitialize()
     */
    public void uninitialize() {}
    
    protected int getBlockID() {
        // Each call consumes an ID from the shared counter, so postEvaluate calls it once per
        // evaluation and every row of that block gets the same ID.
        return (thisIdTracker == null)
                ? -1
                : thisIdTracker.nextId();
    }
    
    protected void runFirstConnTasks(GroupEvaluationContext context) {
        // Without block IDs nothing needs the database, so setup ends here and is not run again.
        if (!storeBlockID) {
            firstConn = false;
            return;
        }
        synchronized (idMap) {
            // Lowercasing makes keys that differ only by case share one tracker.
            String key = String.format("%s_%s_%s",
                getOwner().getDefaultDatasource(),
                tableName,
                blockIdCol).toLowerCase();
            IdTracker tracker = idMap.get(key);
            if (tracker == null) {
                Datasource ds = context
                        .getGatewayContext()
                        .getDatasourceManager()
                        .getDatasource(context.getDatasourceName());
                // With no datasource or one that is not valid, firstConn stays true and
                // thisIdTracker is set to null below, so setup is retried next evaluation.
                if (ds != null && ds.getStatus() == DatasourceStatus.VALID) {
                    SRConnection conn = null;
                    try {
                        conn = ds.getConnection();
                        int blockId;
                        String quoteChar = ds.getTranslator().getColumnQuoteChar();
                        // A null quote character leaves the column name unquoted in the query.
                        quoteChar = (quoteChar == null) ? "" : quoteChar;
                        // The tracker starts at the table's current maximum, so with a maximum of
                        // 41 the next block gets 42; an empty table has no maximum and starts at 0.
                        blockId = Objects.requireNonNullElse(TypeUtilities.toInteger(conn.runScalarQuery(String
                                .format("SELECT max(%s%s%s) FROM %s",
                                    quoteChar,
                                    blockIdCol,
                                    quoteChar,
                                    tableName))), 0);
                        tracker = new IdTracker(blockId);
                        idMap.put(key, tracker);
                        firstConn = false;
                    }
                    catch (Exception e) {
                        // After a failure firstConn stays true and the tracker stays null, so this
                        // evaluation stores block ID -1 and the lookup repeats next time.
                        getOwner().getLogger().error(
                            "Error connecting to database to retrieve block id.",
                            e);
                    }
                    finally {
                        // Runs on success and failure alike, so the connection is always closed.
                        DBUtilities.close(conn);
                    }
                }
            }
            else {
                firstConn = false;
            }
            thisIdTracker = tracker;
        }
    }
    
    protected BasicHistoricalRecord createRecord() {
        BasicHistoricalRecord record = new BasicHistoricalRecord(tableName,
                owner.getLogger().getName());
        // Column order defines value positions: block columns first, then quality, row ID, block
        // ID and timestamp, exactly the order postEvaluate appends values.
        for (int i = 0; i < columns.size(); i++) {
            record.getColumns().add(
                new ValueHistoricalColumn(columns.get(i).getName()));
        }
        if (storeQuality) {
            record.getColumns().add(
                new ValueHistoricalColumn(getOwner().getColumnName(
                    WellKnownColumn.QUALITY_CODE)));
        }
        if (storeRowID) {
            record.getColumns().add(
                new ValueHistoricalColumn(getOwner().getColumnName(
                    WellKnownColumn.ROWID)));
        }
        if (storeBlockID) {
            record.getColumns().add(
                new ValueHistoricalColumn(blockIdCol));
        }
        if (storeTimestamp) {
            record.getColumns().add(
                new ValueHistoricalColumn(getOwner().getColumnName(
                    WellKnownColumn.TIMESTAMP)));
        }
        return record;
    }
    
    public void preEvaluate(GroupEvaluationContext context) throws EvaluationException {}
    
    public void postEvaluate(GroupEvaluationContext context)
            throws EvaluationException {
        BasicHistoricalRecord record = createRecord();
        // One timestamp is shared by all rows written in this evaluation.
        Timestamp blockTS = new Timestamp(new Date().getTime());        
        int rowId = 0;
        int curBlockId = 0;
        List<Object> values;
        Object[] vals;
        int toWriteCount = 0;
        
        try {
            if (firstConn) runFirstConnTasks(context);
            // Drawn once per evaluation, before the loop; a tracker created from a maximum of 41
            // gives this block 42 and the next block 43.
            if (storeBlockID) curBlockId = getBlockID();
            for (rowId = 0; rowId < rows.size(); rowId++) {
                // A fresh list per row, since the record keeps each added list as a row.
                values = new ArrayList<Object>();
                if (allRows || rows.get(rowId).isWriteRequired()) {
                    vals = rows.get(rowId).getCommittedValues();
                    if (vals != null && vals.length > 0) {
                        for (int c = 0; c < vals.length; c++) {
                            // Position c indexes columns, which lines up because the row's cells
                            // were built from the same column list.
                            values.add(TypeUtilities.coerceNullSafe(
                                vals[c],
                                columns.get(c).getDataType().getJavaType()));
                        }
                    }
                    if (storeQuality) values.add(rows.get(rowId).getQuality());
                    // rowId is the row's position in the list, so unwritten rows leave gaps in the
                    // stored row IDs.
                    if (storeRowID) values.add(rowId);
                    if (storeBlockID) values.add(curBlockId);
                    if (storeTimestamp) values.add(blockTS);
                    // Clearing here means the row is skipped next time unless it is marked again
                    // or all rows are forced.
                    rows.get(rowId).resetWriteRequired();
                    record.addRow(values);
                    toWriteCount++;
                }
            }
            // Nothing is stored and no write is counted when no row qualified.
            if (toWriteCount > 0) {
                context.getGatewayContext().getHistoryManager().storeHistory(
                    context.getDatasourceName(), record);
                context.incrementDBWriteCount(toWriteCount);
            }
        }
        catch (Exception e) {
            if(e instanceof EvaluationException) {
                throw (EvaluationException)e;
            } else {
                // Any other failure, including database or coercion errors, is wrapped so callers
                // only see EvaluationException.
                throw new EvaluationException(e);
            }
        }
    }
    
    /**
     * val holds the last issued ID; nextId increments and returns it, while peekNextId reports the
     * next ID without consuming it.
     */
    protected class IdTracker {
        
        int val;
        
        public IdTracker(int curMax) {
            val = curMax;
        }
        
        public synchronized int nextId() {
            return ++val;
        }
        
        public synchronized int peekNextId() {
            return val + 1;
        }
    }
    
}
