/*
 * Configures and runs a table-backed group that writes item values to a database row, either
 * updating a selected row or inserting rows. createDBExecutor picks the executor from isInsert and
 * the settings. configureItemTarget wires each item to a database column or to another tag through
 * the comparison collections, and instantiateItemsForExecution adds optional quality and timestamp
 * columns. Before execution, preExecutionCheck builds the row selector that an update executor
 * uses, and internalStopExecution shuts it down. checkRows seeds an empty table with one row built
 * from the write items.
 */
package com.garvozo.factorysql.groups.standardgroup;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ColumnBinding;
import com.garvozo.factorysql.common.types.GroupExecutionFlags;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.common.types.WellKnownColumn;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.KeyValueRowSelector;
import com.garvozo.factorysql.evaluation.RowSelector;
import com.garvozo.factorysql.evaluation.WhereClause;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItem;
import com.garvozo.factorysql.evaluation.comparison.ComparisonItemConnector;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.itemexecutors.DBInsertRowExecutor;
import com.garvozo.factorysql.evaluation.itemexecutors.DBRowExecutor;
import com.garvozo.factorysql.evaluation.itemexecutors.DBUpdateRowExecutor;
import com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor;
import com.garvozo.factorysql.evaluation.itemexecutors.SRHistoryRowExecutor;
import com.garvozo.factorysql.evaluation.items.AggregateQualityComparisonItem;
import com.garvozo.factorysql.evaluation.items.DBColumnEvaluationItem;
import com.garvozo.factorysql.evaluation.items.TimestampProvidingComparisonItem;
import com.garvozo.factorysql.groups.AbstractTableItemGroup;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.datasource.Datasource;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.db.DBTranslator;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

public class StandardGroup extends AbstractTableItemGroup {
    /**
     * Set by preExecutionCheck only when the DB executor is an update executor, and cleared again
     * in internalStopExecution.
     */
    private RowSelector rowSelector = null;

    public StandardGroup(String folder, String name, ResourceId id) {
        super(folder, name, id);
    }

    protected void preExecutionCheck(GroupEvaluationContext context) throws Exception {
        if (isDatabaseRequired()) {
            ItemExecutor dbExec = getDBExecutor();
            if (dbExec instanceof DBUpdateRowExecutor) {
                // Key-value mode selects the row by column bindings quoted with the datasource's
                // column quote character. Any other mode parses the configured where clause into
                // the selector instead.
                if (CommonGroupProperties.REC_SELECT_MODE.getValueFrom(getSettings())==RecordSelectionMode.KEY_VALUES) {
                    String qc = getGatewayContext().getDatasourceManager().getDatasource(getDefaultDatasource()).getTranslator().getColumnQuoteChar();
                    rowSelector = new KeyValueRowSelector(this,
                                    CommonGroupProperties.KEY_VALUE_BINDINGS.getValueFrom(getSettings()),qc);
                    // The selector is started before it is attached, so it is ready when the
                    // executor first uses it.
                    rowSelector.startup();
                    // With auto-insert on, the update executor receives the selector's column
                    // parameters so it can insert a row when no matching row is found.
                    if (CommonGroupProperties.AUTO_INSERT_ROW.getValueFrom(getSettings())) {
                        ((DBUpdateRowExecutor)dbExec).enableInsertIfNotFound(
                                ((KeyValueRowSelector)rowSelector).getColumnParameters());
                    }
                }
                else {
                    rowSelector = WhereClause.parse(getNewExpressionParseContext(),
                                            CommonGroupProperties.WHERE_CLAUSE.getValueFrom(getSettings()));
                    rowSelector.startup();
                }

                ((DBUpdateRowExecutor)dbExec).setRowSelector(rowSelector);
            }
        }
        // Parent checks run only after the selector has been attached to the executor.
        super.preExecutionCheck(context);
    }

    /**
     * Does nothing unless AUTO_CREATE_TABLE is set. When it is set, it counts the table's rows
     * and, only when the count is zero, inserts one row built from the DB executor's write items.
     */
    protected void checkRows(GroupEvaluationContext context) throws Exception{
        // If they have the checkbox checked and the table is empty, go ahead and create a simple row here
        // So that we can update the row later in an UPDATE statement.
        SRConnection conn = context.openPrimaryConnection();
        try {
            if (CommonGroupProperties.AUTO_CREATE_TABLE.getValueFrom(getSettings())) {
                int cnt = TypeUtilities.toInteger(
                        conn.runScalarQuery(String.format("SELECT count(*) FROM %s",CommonGroupProperties.TABLE_NAME.getValueFrom(getSettings()))));
                if (cnt == 0) {
                    DBTranslator trans = conn.getParentDatasource().getTranslator();
                    DBRowExecutor executor = (DBRowExecutor)getDBExecutor();
                    StringBuilder cols = new StringBuilder();
                    StringBuilder params = new StringBuilder();
                    Object[] paramValues = new Object[executor.getWriteItems().size()];
                    // Each write item appends its quoted column name and a placeholder, each
                    // followed by a comma. For example, items A and B give cols qAq,qBq, and
                    // params ?,?, where q is the quote character. Each parameter value is the
                    // item's current value, or null when the item has none.
                    for (int i=0;i < executor.getWriteItems().size();i++) {
                        DBColumnEvaluationItem evalItem = executor.getWriteItems().get(i);
                        cols.append(trans.getColumnQuoteChar()).append(evalItem.getColumnName()).append(trans.getColumnQuoteChar()).append(",");
                        params.append("?,");
                        paramValues[i] = evalItem.getValue()==null ? null : evalItem.getValue().getValue();
                    }
                    // deleteCharAt drops each trailing comma, giving INSERT INTO t(qAq,qBq)
                    // VALUES(?,?). With no write items both builders are empty, and
                    // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
                    conn.runPrepUpdate(String.format("INSERT INTO %s(%s) VALUES(%s)",
                        CommonGroupProperties.TABLE_NAME.getValueFrom(getSettings()),
                        cols.deleteCharAt(cols.length()-1).toString(),
                        params.deleteCharAt(params.length()-1).toString()
                        ),paramValues);
                }
            }
        }
        finally {
            // The connection is closed whether or not the setting is on and whether or not the
            // queries fail.
            DBUtilities.close(conn,null);
        }
    }

    /**
     * Quality and timestamp columns are added after the parent has instantiated the configured
     * items. Both are connected one-way into the triggered comparison collection and registered as
     * write items on the DB executor.
     */
    protected void instantiateItemsForExecution() throws Exception {
        super.instantiateItemsForExecution();
        if (CommonGroupProperties.STORE_QUALITY.getValueFrom(getSettings())) {
            // The quality column stores, as Int4, an aggregate quality drawn from the run-always
            // and on-trigger executors.
            DBColumnEvaluationItem qualItem = new DBColumnEvaluationItem(getColumnName(WellKnownColumn.QUALITY_CODE),DataType.Int4);
            getComparisonCollection(true).addConnection(new AggregateQualityComparisonItem(getRunAlwaysExecutor(),getOnTrigExecutor()),
                                qualItem, ItemComparisonMode.ONEWAY_PRIMARY, DataType.Int4, 0d);
            ((DBRowExecutor)getDBExecutor()).addItem(qualItem);
        }
        if (CommonGroupProperties.STORE_TIMESTAMP.getValueFrom(getSettings())) {
            // The third argument is true only when the group's execution flags include FLAG_ASYNC.
            DBColumnEvaluationItem timeItem = new DBColumnEvaluationItem(getColumnName(WellKnownColumn.TIMESTAMP),DataType.DateTime,onlyEvaluateOnValueChange());
            getComparisonCollection(true).addConnection(new TimestampProvidingComparisonItem(),
                                timeItem, ItemComparisonMode.ONEWAY_PRIMARY, DataType.DateTime, 0d);
            ((DBRowExecutor)getDBExecutor()).addItem(timeItem);
        }
    }

    private boolean onlyEvaluateOnValueChange() {
        // Decodes the stored execution-flag setting into a GroupExecutionFlags to test for the
        // async bit.
        GroupExecutionFlags groupFlags = new GroupExecutionFlags(CommonGroupProperties.GROUP_EXECUTION_FLAGS.getValueFrom(getSettings()));
        return groupFlags.hasFlag(GroupExecutionFlags.FLAG_ASYNC);
    }

    protected ComparisonItemConnector configureItemTarget(ItemConfig ic,Map<String,ComparisonItem> configuredItems) {
        String targetName = CommonItemProperties.TARGET_NAME.getValueFrom( ic.getProperties() );
        ItemTargetTypes targetType = CommonItemProperties.TARGET_TYPE.getValueFrom( ic.getProperties() );
        ComparisonItem sqltCI = configuredItems.get(ic.getName().toLowerCase());
        ComparisonItem targetCI = null;
        boolean possiblyReadOnly = false;
        boolean badItem = false;
        ComparisonItemConnector connector = null;
        // A null or empty target name, or target type NONE, yields a null connector and no error.
        if (targetName!=null && !targetName.equals("") && targetType!=ItemTargetTypes.NONE) {
            if (targetType==ItemTargetTypes.DB_FIELD) {
                DBRowExecutor dbExec = (DBRowExecutor)getDBExecutor();
                // A new column item is created with the cased name only when the executor holds
                // none under this name; items sharing a column share its item.
                DBColumnEvaluationItem db = dbExec.getItem(targetName);
                if (db==null) {
                    db = new DBColumnEvaluationItem(getCasedColumnName(targetName),ic.getItemDataType());
                    targetCI = dbExec.addItem(db);
                }
                else targetCI = db;
            }
            else if (targetType==ItemTargetTypes.TAG) {
                // A tag target is looked up by its lowercased name among the configured items. An
                // item that names itself as its target is reported and dropped, and badItem is
                // set.
                targetCI = configuredItems.get(targetName.toLowerCase());
                if (TypeUtilities.equalsIgnoreCase(targetName.toLowerCase(),ic.getName())) {
                    reportErrorMessage("fsql.exceptions.config.ItemSelfTarget",null,ic.getName());
                    targetCI = null;
                    badItem = true;
                }
                // Marking tag targets as possibly read-only decides below which comparison
                // collection receives the connection.
                possiblyReadOnly = true;
            }

            if (sqltCI != null && targetCI != null) {
                TagDefinition tagDef = ic.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
                // DB targets always use the triggered collection. Tag targets use it unless
                // RUN_ALWAYS is set, so a tag target with RUN_ALWAYS true goes to the untriggered
                // collection.
                boolean triggered =
                            !possiblyReadOnly || !CommonItemProperties.RUN_ALWAYS.getValueFrom(ic.getProperties());
                // The deadband is the driving tag definition's Deadband attribute cast to Double,
                // or 0 when the item has no driving tag definition.
                connector = getComparisonCollection(triggered).addConnection(sqltCI, targetCI,
                        getItemComparisonMode(ic), ic.getItemDataType(), tagDef==null ? 0d : ((Double)tagDef.getAttribute(TagProp.Deadband).getValue()).doubleValue());
            }
            else if (!badItem) {
                // A missing source item or an unknown tag target lands here. badItem suppresses
                // this log line for self-targets, whose error was already reported.
                getLogger().error(String.format("Write target of item '%s' does not exist.",ic.getName()));
            }
        }
        return connector;
    }

    protected ItemExecutor createDBExecutor() throws InvalidConfigurationExeception {
        String tblName = CommonGroupProperties.TABLE_NAME.getValueFrom(getSettings());
        String qc;
        Datasource ds = getGatewayContext().getDatasourceManager().getDatasource(getDefaultDatasource());
        // A missing datasource yields an empty quote character instead of failing. A datasource
        // without a translator is treated as a configuration error.
        if (ds==null)
            qc="";
        else if (ds.getTranslator()==null)
            throw new InvalidConfigurationExeception("fsql.exceptions.db.translator");
        else
            qc = ds.getTranslator().getColumnQuoteChar();
        DBRowExecutor ret;
        // Insert groups use a raw insert executor when RAW_QUERY_HISTORY_INS is set, and the
        // history executor otherwise. Update groups get an update executor keyed on the INDEX
        // column in the configured record selection mode.
        if (isInsert()) {
            if (CommonGroupProperties.RAW_QUERY_HISTORY_INS.getValueFrom(getSettings()))
                ret = new DBInsertRowExecutor(tblName,qc,getLogger());
            else
                ret = new SRHistoryRowExecutor(tblName,qc,getLogger());
        }
        else {
            RecordSelectionMode updateMode =
                    CommonGroupProperties.REC_SELECT_MODE.getValueFrom(getSettings());
            // BooleanUtils.isTrue treats a null coerce-from-database setting as false.
            ret = new DBUpdateRowExecutor(tblName,qc,updateMode, getColumnName(WellKnownColumn.INDEX), getLogger(),
                    BooleanUtils.isTrue(CommonGroupProperties.COERCE_FROM_DB.getValueFrom(getSettings())));
        }
        // The store-null-for-bad-quality setting is applied to whichever of the three executor
        // kinds was built.
        ret.setStoreNullForBadQuality(CommonGroupProperties.STORE_NULL_FOR_BADQUALITY.getValueFrom(getSettings()));
        return ret;
    }

    protected void internalStopExecution(QualityCode shutdownQuality) throws Exception {
        // The selector is shut down and cleared before the parent stops, so the next
        // preExecutionCheck builds a fresh one.
        if (rowSelector != null) {
            rowSelector.shutdown();
            rowSelector = null;
        }
        super.internalStopExecution(shutdownQuality);
    }

}
