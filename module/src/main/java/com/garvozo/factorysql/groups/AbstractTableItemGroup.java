/*
 * Adds database-table handling to an item execution group. prestartCheck builds the required table
 * schema from the configured DB_FIELD items plus optional timestamp, quality and index columns,
 * checks or creates that table through the default datasource, and records whether a database is
 * needed at all. That flag starts false and is set only in prestartCheck, so instantiateExecutors
 * adds the DB executor only when it runs after prestartCheck; the same flag gates the update-mode
 * row checks before each execution. configureForExecution registers an optional delete-old-records
 * maintenance task, and internalStopExecution removes it before the parent stops execution.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.config.RuntimeGroupProperties;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.common.types.WellKnownColumn;
import com.garvozo.factorysql.configuration.InvalidConfigurationExeception;
import com.garvozo.factorysql.evaluation.contexts.GroupEvaluationContext;
import com.garvozo.factorysql.evaluation.itemexecutors.ItemExecutor;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.datasource.DatasourceStatus;
import com.garvozo.ignition.common.db.schema.ColumnProperty;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.util.TimeUnits;
import com.garvozo.ignition.gateway.datasource.Datasource;
import com.garvozo.ignition.gateway.datasource.FaultedDatabaseConnectionException;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.db.schema.DBTableSchema;
import com.garvozo.ignition.gateway.db.schema.TableState;
import com.garvozo.ignition.gateway.util.DBUtilities;
import com.garvozo.ignition.gateway.web.util.LocalizedMessageException;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for table-based item groups.
 */
public abstract class AbstractTableItemGroup extends AbstractItemExecutionGroup {

    /**
     * Key under which the DB executor is stored in the executor collection and looked up again by
     * getDBExecutor.
     */
    protected static final String EXE_DB = "exe_db";

    /**
     * Schema from the most recent getRequiredSchema call, kept even when that call returns null;
     * getCasedColumnName uses it to match names to the table's casing, and names pass through
     * unchanged while it is still null.
     */
    private DBTableSchema lastSchema = null;
    /**
     * Set only in prestartCheck, to whether the required schema had at least one column.
     */
    private boolean databaseRequired = false;

    protected AbstractTableItemGroup(String folder, String name, ResourceId id) {
        super(folder, name, id);
    }

    /**
     * Returns the DB Executor
     */
    protected ItemExecutor getDBExecutor() {
        // The executor exists under this key only when instantiateExecutors found a database
        // required.
        return getExecutors().get(EXE_DB);
    }

    public boolean isDatabaseRequired() {
        return databaseRequired;
    }

    protected String getTableName() {
        String ret = CommonGroupProperties.TABLE_NAME.getValueFrom(getSettings());
        // A missing table name becomes an empty string so callers can use string methods on it;
        // prestartCheck rejects a blank name when a database is required.
        if (ret == null) ret = "";
        return ret;
    }

    protected String getCasedColumnName(String origName) {
        return lastSchema == null ? origName : lastSchema.getCasedColumnName(origName);
    }

    @Override
    protected void configureForExecution() throws Exception {
        super.configureForExecution();

        // Runs after the parent configuration; the task is only registered when DELETE_OLD_RECORDS
        // is enabled.
        registerDeleteMaintenanceTask();
    }

    //override the method that actually stops the task to unregister the table maintenance stuff.
    @Override
    protected void internalStopExecution(QualityCode shutdownQuality) throws Exception {
        try {
            // A failure here is logged and swallowed so that the parent stop below still runs.
            unregisterDeleteMaintenanceTask();
        } catch (Exception e) {
            getLogger().error("Error unregistering table maintenance task.", e);
        }
        super.internalStopExecution(shutdownQuality);
    }

    @Override
    protected void instantiateExecutors() throws InvalidConfigurationExeception {
        super.instantiateExecutors();
        // databaseRequired is only set in prestartCheck, so before that check has run no DB
        // executor is added.
        if (isDatabaseRequired()) {
            getExecutors().addExecutor(EXE_DB, createDBExecutor(), true);
        }
    }

    /**
     * Subclasses build the executor that writes to the table; it is only called when a database is
     * required.
     */
    protected abstract ItemExecutor createDBExecutor() throws InvalidConfigurationExeception;

    /**
     * Use this to conditionally do checks of database structure. Checks that involve creating or altering tables should use this.
     *
     * @return true if startup structure checks should be performed (e.g. this is not the first time the group starts)
     */
    protected boolean doStructureChecks() {
        boolean isFirst = RuntimeGroupProperties.IS_FIRST_LOAD.getValueFrom(getSettings());

        // Checks are turned off only when this system property equals "false", ignoring case; a
        // missing or other value allows them. Example: first load with the property set to "FALSE"
        // gives isFirst true and allow false, so the method returns false; on a reload it returns
        // true whatever the property says.
        boolean allow = !TypeUtilities.equalsIgnoreCase("false", System.getProperty("ignition.sqlbridge.tablecheckonstart"));
        // if we aren't starting for the first time (e.g. reloading), OR we are starting for the first time and the system hasn't turned off checks
        return !isFirst || allow;

    }

    @Override
    protected void prestartCheck() throws Exception {
        super.prestartCheck();

        //Only check the table structure when structure checks are enabled (see doStructureChecks)
        DBTableSchema schema = getRequiredSchema();
        // A null schema means no column is needed, so there is nothing to check.
        if (schema != null && doStructureChecks()) {
            checkTableStructure(schema);
        } else {
            log.debug("Bypassing table structure check - system is not set to check on startup, or no database required.");
        }

        // Follows only whether the schema has columns, not whether the structure check ran.
        databaseRequired = schema != null;

        if (databaseRequired && StringUtils.isBlank(getTableName())) {
            throw new InvalidConfigurationExeception("fsql.exceptions.config.NoTableName");
        }

    }

    @Override
    protected void preExecutionCheck(GroupEvaluationContext context) throws Exception {
        super.preExecutionCheck(context);

        //check the rows - only update mode requires it
        if (CommonGroupProperties.REC_MODE.getValueFrom(getSettings()) == RecordMode.UPDATE &&
                CommonGroupProperties.REC_SELECT_MODE.getValueFrom(getSettings()) != RecordSelectionMode.CUSTOM) {
            try {
                // Row checks also need a non-CUSTOM record selection mode, a required database and
                // enabled structure checks.
                if (isDatabaseRequired() && doStructureChecks()) {
                    checkRows(context);
                } else {
                    log.debug("Bypassing row structure check - system is not set to check on startup.");
                }

            } catch (FaultedDatabaseConnectionException fde) {
                // a faulted connection here is only logged; execution goes on
                getLogger().warn(BundleUtil.get().getStringLenient("fsql.exceptions.prestart.CantCheckRows_BadConn"));
            }
        }
    }

    /**
     * A FaultedDatabaseConnectionException thrown here is only logged by preExecutionCheck; any
     * other exception propagates to the caller.
     */
    protected abstract void checkRows(GroupEvaluationContext context) throws Exception;

    protected void checkTableStructure(DBTableSchema schema) throws Exception {
        try {
            if (schema != null) {

                Datasource ds = getDefaultDatasourceObj();

                // A datasource that is not VALID is not checked at all; only a warning is logged.
                if (ds.getStatus() == DatasourceStatus.VALID) {
                    schema.setTranslator(ds.getTranslator());

                    SRConnection conn = getGatewayContext().getDatasourceManager().getConnection(getDefaultDatasource());
                    try {
                        // The translator is replaced with the one from the connection's parent
                        // datasource before the table state is read.
                        schema.setTranslator(conn.getParentDatasource().getTranslator());

                        // A null state is turned into an exception, which the outer catch then
                        // handles like any other check failure.
                        TableState state = schema.refreshTableState(conn);
                        if (state == null) {
                            throw new LocalizedMessageException("fsql.exceptions.db.CouldNotRetrieveTableState");
                        } else if (!state.getTableExists()) {
                            // When the table is missing it is created whole only with
                            // AUTO_CREATE_TABLE on; otherwise only a warning names the table.
                            if (CommonGroupProperties.AUTO_CREATE_TABLE.getValueFrom(getSettings())) {
                                schema.createTable(conn);
                            } else {
                                getLogger().warn(BundleUtil.get().getStringLenient("fsql.exceptions.config.TableMissingNoCreate", new Object[]{schema.getTableName()}));
                            }
                        } else if (state.getMissingColumns().size() > 0) {
                            if (CommonGroupProperties.AUTO_CREATE_TABLE.getValueFrom(getSettings())) {
                                // Only the columns reported missing are passed on to be added.
                                schema.addColumnsToTable(conn, state.getMissingColumns());
                            } else {
                                getLogger().warn(BundleUtil.get().getStringLenient("fsql.exceptions.config.ColumnMissingNoCreate", new Object[]{state.getMissingColumns().toString()}));
                            }
                        }
                    } finally {
                        // The connection is closed on every path out of the inner block, including
                        // when creating the table or columns throws.
                        DBUtilities.close(conn);
                    }
                } else {
                    getLogger().warn(BundleUtil.get().getStringLenient("fsql.exceptions.prestart.CantCheckSchema_BadConn"));
                }

            }
        } catch (Exception e) {
            // Any failure in the check, including a missing datasource from
            // getDefaultDatasourceObj or a null table state, is only a warning when auto-create is
            // off; with auto-create on it is rethrown and prestartCheck fails.
            if (!CommonGroupProperties.AUTO_CREATE_TABLE.getValueFrom(getSettings())) {
                getLogger().warn(BundleUtil.get().getStringLenient("fsql.exceptions.config.TableCheckError_NoCreate"), e);
            } else {
                throw e;
            }
        }
    }


    protected Datasource getDefaultDatasourceObj() throws InvalidConfigurationExeception {
        String dsName = getDefaultDatasource();

        // A null or empty name and a name the datasource manager cannot find raise different
        // configuration errors.
        if (dsName == null || "".equals(dsName)) {
            throw new InvalidConfigurationExeception("fsql.exceptions.config.NoDefaultDatasource");
        }
        Datasource ds = getGatewayContext().getDatasourceManager().getDatasource(dsName);
        if (ds == null) {
            throw new InvalidConfigurationExeception("fsql.exceptions.config.DatasourceNotFound", getDefaultDatasource());
        }
        return ds;
    }


    protected DBTableSchema getRequiredSchema() throws InvalidConfigurationExeception {
        String table = getTableName();
        // A new schema is built on each call from the current settings and items.
        DBTableSchema ret = new DBTableSchema(table);

        boolean hasColumn = false;
        ItemConfig[] itms = getConfiguredItems();

        Set<String> colNames = new HashSet<>();
        if (itms != null) {
            for (ItemConfig itm : getConfiguredItems()) {
                // Only items with a target name set and a DB_FIELD target type become columns.
                if (itm.getProperties().isSet(CommonItemProperties.TARGET_NAME) &&
                        CommonItemProperties.TARGET_TYPE.getValueFrom(itm.getProperties()) == ItemTargetTypes.DB_FIELD) {

                    String colName = CommonItemProperties.TARGET_NAME.getValueFrom(itm.getProperties());

                    ItemComparisonMode mode = getItemComparisonMode(itm);

                    // items in ONEWAY_SECONDARY mode may share a target column with another item
                    if (mode != ItemComparisonMode.ONEWAY_SECONDARY) {
                        // The duplicate check ignores case, so non-secondary items targeting
                        // "Temp" and "temp" raise DuplicateColumnTarget.
                        if (colNames.contains(colName.toLowerCase())) {
                            throw new InvalidConfigurationExeception("fsql.exceptions.config.DuplicateColumnTarget", colName);
                        }
                        colNames.add(colName.toLowerCase());
                    }

                    // Every DB_FIELD item adds a required column here, including ONEWAY_SECONDARY
                    // items that share a name with another item.
                    ret.addRequiredColumn(colName, itm.getItemDataType(), null);
                    hasColumn = true;
                }
            }
        }
        if (CommonGroupProperties.STORE_TIMESTAMP.getValueFrom(getSettings())) {
            // getColumnName calls made here still see the previous lastSchema for casing, because
            // lastSchema is only replaced further down.
            ret.addRequiredColumn(getColumnName(WellKnownColumn.TIMESTAMP), DataType.DateTime, EnumSet.of(ColumnProperty.Indexed));
            hasColumn = true;
        }
        if (CommonGroupProperties.STORE_QUALITY.getValueFrom(getSettings())) {
            ret.addRequiredColumn(getColumnName(WellKnownColumn.QUALITY_CODE), DataType.Int4, null);
            hasColumn = true;
        }
        if (hasColumn) {
            // The auto-increment primary-key index column is added only when some other column is
            // required, so a group without columns needs no table.
            ret.insertRequiredColumn(getColumnName(WellKnownColumn.INDEX), DataType.Int4, EnumSet.of(ColumnProperty.AutoIncrement, ColumnProperty.PrimaryKey));
        }

        lastSchema = ret;

        // make sure the table has actual columns in it. Otherwise why bother checking?
        return hasColumn ? ret : null;
    }

    public String getColumnName(WellKnownColumn column) {
        String ret = null;
        switch (column) {
            case BLOCKID:
                ret = CommonGroupProperties.BLOCKID_COLUMN.getValueFrom(getSettings());

                break;

            case INDEX: {
                String temp = CommonGroupProperties.INDEX_COLUMN.getValueFrom(getSettings());
                // The default name is used when the custom-index flag is off or the custom name is
                // null or empty. Example: table "dbo.Readings" gives "readings_ndx", and an empty
                // table name gives "_ndx".
                if (!CommonGroupProperties.CUSTOM_INDEX_COLUMN.getValueFrom(getSettings()) || temp == null || "".equals(temp)) {
                    //custom index column not specified, so use the table name
                    String tableName = getTableName();

                    // cut the qual if needed, and lowercase
                    int dotNdx = tableName.lastIndexOf(".");
                    // A dot at position 0 is not treated as a qualifier, so that name keeps its
                    // leading dot.
                    if (dotNdx > 0) {
                        tableName = tableName.substring(dotNdx + 1);
                    }
                    temp = (tableName.toLowerCase() + "_ndx");
                }

                ret = temp;
                break;
            }
            case QUALITY_CODE:
                ret = CommonGroupProperties.QUALITY_COLUMN.getValueFrom(getSettings());
                break;

            case TIMESTAMP:
                ret = CommonGroupProperties.TIMESTAMP_COLUMN.getValueFrom(getSettings());
                break;

            case ROWID:
                ret = CommonGroupProperties.ROWID_COLUMN.getValueFrom(getSettings());
                break;

            default:
                // A column type not listed here gets no name, which becomes an empty string below.
                ret = null;
        }

        // A null name becomes an empty string without casing; any other name goes through
        // getCasedColumnName.
        return ret == null ? "" : getCasedColumnName(ret);
    }

    protected void registerDeleteMaintenanceTask() {
        if (CommonGroupProperties.DELETE_OLD_RECORDS.getValueFrom(getSettings())) {
            Double time = CommonGroupProperties.DELETE_RECORDS_TIME.getValueFrom(getSettings());
            TimeUnits units = CommonGroupProperties.DELETE_RECORDS_UNITS.getValueFrom(getSettings());
            // Both units and a positive time are needed; otherwise only a warning is logged and no
            // task is registered.
            if (units != null && time > 0) {
                long timeMS = TimeUnits.toMillis(time, units);

                getLogger().debug(String.format("Registering data delete maintenance task at %s %s (%d ms).", time, units, timeMS));
                // The task is keyed by the group id, which unregisterDeleteMaintenanceTask uses to
                // remove it.
                getRunner().getMaintenanceManager().registerDeleteTask(getId(), getDefaultDatasource(), getTableName(),
                        getColumnName(WellKnownColumn.TIMESTAMP),
                        getColumnName(WellKnownColumn.INDEX),
                        timeMS);
            } else {
                getLogger().warn("Could not register data delete maintenance task,invalid parameters. Check settings and restart group.");
            }
        }
    }

    protected void unregisterDeleteMaintenanceTask() {
        // Reads the current settings, so the task is only unregistered while DELETE_OLD_RECORDS is
        // still enabled.
        if (CommonGroupProperties.DELETE_OLD_RECORDS.getValueFrom(getSettings())) {
            getRunner().getMaintenanceManager().unregisterDeleteTask(getId());
        }
    }
}
