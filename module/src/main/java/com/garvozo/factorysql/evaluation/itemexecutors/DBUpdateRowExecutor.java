package com.garvozo.factorysql.evaluation.itemexecutors;

import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.evaluation.EvaluationException;
import com.garvozo.factorysql.evaluation.RowSelector;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.data.db.ColumnParameter;
import com.garvozo.factorysql.evaluation.data.db.Parameter;
import com.garvozo.factorysql.evaluation.data.db.ReadQuery;
import com.garvozo.factorysql.evaluation.items.DBColumnEvaluationItem;
import com.garvozo.ignition.common.Dataset;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.datasource.DatabaseVendor;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Implements an update executor that simply updates rows based on the latched write and static values. Supports the
 * special row type enums for Single and First/Last row updating, but for the case of First/Last assumes that the row
 * exists and may vanish as a result of expressions. If this is the case, this executor should also have an embedded
 * count query to verify the existence of the expected row before executing the update. This virtual embedded query
 * should be able to support WHERE clauses.
 *
 */
public class DBUpdateRowExecutor extends DBQueryRowExecutor {
    /**
     * Readable items, kept in the same order as the value columns of the cached read query.
     */
    private final List<DBColumnEvaluationItem> readItems;
    private List<ColumnParameter> keyItems;
    private boolean insertIfNotFound = false;

    //caches the basic read query
    private String readQueryCache = null;
    private final RecordSelectionMode rowSelection;
    private RowSelector whereClause;
    private final String indexColumn;
    /**
     * Index of the row found in preEvaluate in FIRST/LAST mode, or -1 when no row was found. The
     * update targets this value.
     */
    private long lastIndexValue = -1;
    // @todo implement this
    private final boolean noRowIsError = false;
    /**
     * Reset in preEvaluate and increased while the update is built. The total is reported to the
     * context after postEvaluate.
     */
    private int writeCount = 0;
    /**
     * When true, values read from the database are converted to each item's data type before use.
     */
    private boolean coerce = false;

    public DBUpdateRowExecutor(String tableName, String colQuoteChar, RecordSelectionMode rowSelection,
                               String indexCol, Logger logger) {
        super(tableName, colQuoteChar, logger);
        readItems = new ArrayList<DBColumnEvaluationItem>();
        this.rowSelection = rowSelection;
        indexColumn = indexCol;
    }
    
    public DBUpdateRowExecutor(String tableName, String colQuoteChar, RecordSelectionMode rowSelection,
            String indexCol, Logger logger, boolean coerce) {
    	this(tableName, colQuoteChar, rowSelection, indexCol, logger);
    	this.coerce = coerce;
    }

    public void setRowSelector(RowSelector value) {
        whereClause = value;
    }

    /**
     * FIRST and LAST pick their row by the index column instead of the where clause.
     */
    protected boolean isFirstOrLast() {
        return rowSelection == RecordSelectionMode.FIRST || rowSelection == RecordSelectionMode.LAST;
    }

    /**
     * The SELECT text is built once and cached until a readable item is added, so the vendor
     * lookup also happens only on a rebuild. In FIRST/LAST mode the index column is selected
     * first. For example, read items a and b with LAST give SELECT "idx","a","b" FROM t ORDER BY
     * "idx" DESC. With no readable items the cache is empty and no read is done, except in
     * FIRST/LAST mode, where the index column is still read.
     */
    protected ReadQuery getReadQuery(GroupEvaluationContext context) throws EvaluationException{
        if (readQueryCache == null) {
            StringBuilder sb = new StringBuilder();
            String qc = getColQuoteChar();
            if (isFirstOrLast())
                sb.append(qc).append(indexColumn).append(qc).append(",");
            for (int i = 0; i < readItems.size(); i++)
                sb.append(qc).append(readItems.get(i).getColumnName()).append(qc).append(",");
            String readList;
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                readList = sb.toString();
            } else
                readList = "";
            if (readList.equals(""))
                readQueryCache = "";
            else {
                readQueryCache = String.format("SELECT %s FROM %s", readList, getTableName()).trim();
                if (isFirstOrLast()) {
                    readQueryCache += String.format(" ORDER BY %s%s%s %s", qc, indexColumn, qc,
                                (rowSelection == RecordSelectionMode.FIRST ? "ASC" : "DESC"));
                    DatabaseVendor vendor = getDatabaseVendor(context);
                    // Only Oracle gets the ordered select wrapped as a subquery with an outer
                    // WHERE 1=1. Other vendors use it as built.
                    if (DatabaseVendor.ORACLE.equals(vendor)) {
                        readQueryCache = String.format("SELECT %s FROM (%s) WHERE 1=1", readList, readQueryCache);
                    }
                }
            }
        }
        ReadQuery ret;
        // The where clause is appended on every call, outside the cache, because its text and
        // parameters can change per evaluation. It is never applied in FIRST/LAST mode.
        if (!readQueryCache.equals("") && !isFirstOrLast() && whereClause != null) {
            ret = new ReadQuery(String.format("%s %s", readQueryCache, whereClause.getWhereClause()));
            ret.setParameters(whereClause.getParameters());
        } else
            ret = new ReadQuery(readQueryCache);
        return ret;
    }

    /**
     * Returns null if opening the connection or the lookup fails, since the error is discarded. A
     * null vendor takes the non-Oracle path.
     */
    private static DatabaseVendor getDatabaseVendor(GroupEvaluationContext context) {
        DatabaseVendor vendor = null;
        try {
            SRConnection conn = context.openPrimaryConnection();
            try {
                vendor = conn.getParentDatasource().getVendor();
            }
            finally {
                DBUtilities.close(conn);
            }
        }
        catch (Exception e) {
            // bury
        }
    return vendor;
    }

    /**
     * A null list is stored as empty. The existence check in postEvaluate uses the row selector's
     * where clause, so one must be set once this is enabled.
     */
    public void enableInsertIfNotFound(List<ColumnParameter> keyParameters) {
    	if (keyParameters != null) {
    		this.keyItems = keyParameters;
    	} else {
    		this.keyItems = Collections.emptyList();
    	}
        insertIfNotFound = true;
    }

    public boolean isInsertIfNotFoundEnabled() {
        return insertIfNotFound;
    }

    /**
     * Adding a readable item clears the cached read query. The parent then registers the item
     * again if it is also writable, so one item can be both.
     */
    public ComparisonItem addItem(DBColumnEvaluationItem value) {
        if (value.isReadable()) {
            readItems.add(value);
            readQueryCache = null;
        }
        return super.addItem(value);
    }

    /**
     * The where clause must be computed before the read, because the read query takes its text and
     * parameters from it.
     */
    public void preEvaluate(GroupEvaluationContext token) throws EvaluationException {
        writeCount = 0;
        // compute the where clause
        if (whereClause != null)
            whereClause.execute();
        // this populates the original values of each readable item
        readItemValues(token);
    }

    public void postEvaluate(GroupEvaluationContext token) throws EvaluationException {
        try{
            SRConnection conn = token.openPrimaryConnection();
            try {
            	// must determine when to insert a sql insert versus an update
                boolean doInsert = false;
                // Counts rows that match the where clause, and only a count of zero leads to an
                // insert. This path relies on the row selector even in FIRST/LAST mode.
                if (insertIfNotFound) {
                    Parameter[] params = whereClause.getParameters();
                    Object[] oParams = params == null ? null : new Object[params.length];
                    for (int i=0; params != null && i < params.length; i++) {
                        oParams[i] = params[i].getValue();
                    }
                    Integer count = TypeUtilities.toInteger(conn.runScalarPrepQuery(
                    	String.format("SELECT COUNT(*) FROM %s %s", getTableName(), whereClause.getWhereClause()), oParams
                    ));
					if (count == 0) {
						doInsert = true;
					}
				}
				if (doInsert) {
					// row does not exist so insert a new one
					insertNewRow(conn);
				} else {
                    // just update items if any
                    Query q = getWriteQuery();
                    if ((q != null) && (q.command != null) && (!"".equals(q.command)))
                        conn.runPrepUpdate(q.command, q.params);
				}
            } finally{
                DBUtilities.close(conn);
            }
        }catch(Exception ex){
            throw new EvaluationException(ex);
        }
        // Added even when no statement ran. The insert path does not add to writeCount.
        token.incrementDBWriteCount(writeCount);
    }

    /**
     * Reads at most one row and gives each readable item its current database value. A missing
     * row, or fewer result columns than readable items, marks every readable item NOT_FOUND.
     */
    protected void readItemValues(GroupEvaluationContext token) throws EvaluationException {
        ReadQuery query = getReadQuery(token);
        boolean noRow = false;
        if (query != null && !StringUtils.isBlank(query.getQuery())) {
            SRConnection conn = null;
            try {
                conn = token.openPrimaryConnection();
                query.setLimit(1);
                Dataset resultSet = query.execute(conn);
                noRow = resultSet == null || resultSet.getColumnCount() < readItems.size()
                        || resultSet.getRowCount() == 0;
                if (noRow) {
                    if (!insertIfNotFound) {
                        // @todo what to do?
                        // 1) for the case of first/last, throw an exception to dump out of execution and log message
                    }
                    getLogger().debug("Did not find the expected row. The group may not execute as expected.");
                }
                int resultOffset = 0;
                // try to skip over latching index column if there is one
                if (isFirstOrLast() && !noRow) {
                    // In FIRST/LAST mode the index column is column 0, so item values start at
                    // offset 1.
                    lastIndexValue = TypeUtilities.toLong(resultSet.getValueAt(0, 0));
                    resultOffset = 1;
                } else {
                    lastIndexValue = -1;
                }
                // without a row, every read item gets marked as not found
                int valueCount = noRow ? readItems.size() : resultSet.getColumnCount() - resultOffset;
                for (int i = 0; i < valueCount; i++) {
                    QualifiedValue newVal;
                    if (noRow)
                        newVal = QualifiedValue.NOT_FOUND.derive();
                    else {
                        newVal = new BasicQualifiedValue(resultSet.getValueAt(0, resultOffset + i));
                        // With coerce set, the database value is converted to the item's Java type
                        // before it is passed on.
                        newVal = new BasicQualifiedValue(coerce ? 
                            TypeUtilities.coerce(resultSet.getValueAt(0, resultOffset + i),
                            readItems.get(i).getDataType().getJavaType()) :
                            resultSet.getValueAt(0, resultOffset + i));
                    }
                    readItems.get(i).sourceValueUpdated(newVal);
                }
            } catch(Exception ex) {
                throw new EvaluationException(ex);
            } finally {
                DBUtilities.close(conn);
            }
        }
    }

    /**
     * Creates an insert clause from Items in the evaluation chain and then adds any key values appended to the
     * query in case they are required for the target table (like a key value that autoincrements on insert,
     * but still requires a value be sent)
     * @param conn The connection to use when running the pending statements
     * @throws Exception Indicates that an error occurred when executing the pending query
     */
    protected void insertNewRow(SRConnection conn) throws Exception {
        // Keyed by column name, so a key parameter with the same name as a write item replaces
        // that item's value. HashMap iteration sets the column order. Columns and values are added
        // in one pass so they stay aligned.
        Map<String,Parameter> params = new HashMap<String, Parameter>();
        for (DBColumnEvaluationItem dbcol : getWriteItems()) {
            // insert new row queries should not have latch on change properties, sending an insert statement with
            // a value change on the read-side is somewhat of a meaningless concept.
            params.put(dbcol.getColumnName(), new Parameter(getWriteValue(dbcol)));
            dbcol.resetWritePending();
        }
        // add keyed items because sometimes you need to force a value in the columns that was used to generate the
        // statement (like in cases where indexes need to be set, but primary keys auto increment)
        if (keyItems != null) {
            for (ColumnParameter cp : keyItems) {
                params.put(cp.getName(), cp.getValue());
            }
        }

        StringBuilder insertClause = new StringBuilder("INSERT INTO ");
        StringBuilder valuesClause = new StringBuilder("VALUES (");
        String qc = getColQuoteChar();
        insertClause.append(getTableName()).append("(");
        Object[] paramValues = new Object[params.size()];
        int index = 0;
        for (Map.Entry<String, Parameter> entry : params.entrySet()) {
            insertClause.append(qc).append(entry.getKey()).append(qc).append(",");
            valuesClause.append("?,");
            paramValues[index++] = entry.getValue().getValue();
        }
        // remove last commas
        insertClause.setLength(insertClause.length() - 1);
        valuesClause.setLength(valuesClause.length() - 1);
        // append values
        insertClause.append(") ").append(valuesClause.toString()).append(")");
        // make query
        conn.runPrepUpdate(insertClause.toString(), paramValues);
    }

    /**
     * Builds an UPDATE from pending writes only. An item flagged writeOnOtherChange is included
     * only after an earlier item in list order was written. Static values marked onlyWriteOnChange
     * follow such a write, but they neither trigger the update nor count toward it. Example: item
     * a pending plus an always-written static s with value 0 gives UPDATE t SET "a"=?,"s"=0
     * followed by the WHERE. Returns null when nothing would be written.
     */
    protected Query getWriteQuery() {
        Query ret = new Query();
        List<DBColumnEvaluationItem> items = getWriteItems();
        List<Object> values = new ArrayList<Object>();
        StringBuilder cmd = new StringBuilder();
        String qc = getColQuoteChar();
        boolean newVals = false;
        cmd.append("UPDATE ").append(getTableName()).append(" SET ");
        for (int i = 0; i < items.size(); i++) {
            DBColumnEvaluationItem item = items.get(i);
            if (item.isWritePending() && (!item.writeOnOtherChange() || newVals)) {
                cmd.append(qc).append(item.getColumnName()).append(qc).append("=?,");
                values.add(getWriteValue(item));
                // Pending flags are cleared while the statement is built, before it runs, so a
                // failed update does not restore them.
                item.resetWritePending();
                newVals = true;
                writeCount++;
            }
        }
        for (int i = 0; i < getStaticValues().size(); i++) {
            DBItemExecutor.DBStaticValue v = getStaticValues().get(i);
            if (!v.getOnlyWriteOnChange() || newVals) {
                cmd.append(qc).append(v.getColumnName()).append(qc).append("=").append(v.getValue()).append(",");
                if (!v.getOnlyWriteOnChange()) {
                    writeCount++;
                    newVals = true;
                }
            }
        }
        // only return the query if work was performed
        if (newVals) {
            cmd.setLength(cmd.length() - 1);
            String where = null;
            Parameter[] whereParams = null;
            // FIRST/LAST targets the row read in preEvaluate by its index value. For example, 42
            // gives WHERE "idx"=42, and -1 matches no row unless that index exists.
            if (isFirstOrLast())
                where = String.format("WHERE %s%s%s=%d", getColQuoteChar(), indexColumn, getColQuoteChar(),
                        lastIndexValue);
            else if (whereClause != null){
                where   = whereClause.getWhereClause();
                whereParams = whereClause.getParameters();
            }    
                
            if (!StringUtils.isBlank(where))
                cmd.append(" ").append(where);
            
             // Where parameters are added after the SET values, matching the order of placeholders
             // in the statement.
             if(whereParams != null && whereParams.length > 0){
                for(int i=0; i < whereParams.length; i++)
                    values.add(whereParams[i].getValue());
            }   
            
            
            ret.command = cmd.toString().trim();
            ret.params = values.toArray();

        } else
            ret = null;
        return ret;
    }
}
