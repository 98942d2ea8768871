/*
 * Backs a designer editor for a database event-stream handler by turning a JSON handler
 * configuration into observable properties that Swing views bind to, and turning those properties
 * back into JSON in getConfig. initialize stores the context and seeds the properties. A chain of
 * asynchronous lookups on the executor then fills in datasources, then tables, then timestamp
 * columns, and each step starts the next from its callback. User setters restart the same chain
 * when a selection changes. Mode changes switch the SQL preview between INSERT and UPDATE and hide
 * or restore the where clauses. The column mapping and where clause lists are shared with add,
 * remove and reorder helpers and with the SQL preview creator.
 */
package com.garvozo.factorysql.designer.eventstream;

import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig;
import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig.Column;
import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig.Mode;
import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.garvozo.eventstream.designer.api.EventStreamEditorViewModel;
import com.garvozo.factorysql.designer.eventstream.columnmapping.DatabaseColumnMappingItem;
import com.garvozo.factorysql.designer.eventstream.whereclause.DatabaseWhereClauseItem;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.designer.mvvm.PropertyPublisher;
import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly;
import com.garvozo.ignition.designer.mvvm.ViewModelSwingWorkerExecutor;
import com.garvozo.ignition.designer.mvvm.binders.swing.util.AddRemoveItemSupport;
import com.garvozo.ignition.designer.mvvm.binders.swing.util.ReorderItemSupport;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * The host drives this class through initialize, which loads a configuration, and getConfig, which
 * writes the current property values back out.
 */
public class DatabaseHandlerEditorViewModel implements EventStreamEditorViewModel {

    private final LoggerEx logger = LoggerEx.newBuilder().build(DatabaseHandlerEditorViewModel.class);

    private final PropertyPublisher<Collection<String>> datasources = new PropertyPublisher<>(List.of());
    private final PropertyPublisher<String> selectedDatasource = new PropertyPublisher<>("");

    /**
     * Offers every constant of Mode as a choice, in declaration order, while the selection starts
     * at UPDATE until initialize submits the configured mode.
     */
    private final PropertyPublisher<Collection<Mode>> modes = new PropertyPublisher<>(Arrays.stream(Mode.values())
        .toList());
    private final PropertyPublisher<Mode> selectedMode = new PropertyPublisher<>(Mode.UPDATE);

    private final PropertyPublisher<Collection<String>> tableNames = new PropertyPublisher<>(List.of());
    /**
     * Starts as null rather than an empty string, which is why getConfig passes it through
     * toEmptyStringIfNull.
     */
    private final PropertyPublisher<String> selectedTableName = new PropertyPublisher<>(null);
    private final PropertyPublisher<Boolean> tableNamesEditable = new PropertyPublisher<>(true);

    private final PropertyPublisher<Boolean> autoCreateTableEnabled = new PropertyPublisher<>(true);
    private final PropertyPublisher<Boolean> timestampColumnEnabled = new PropertyPublisher<>(true);
    private final PropertyPublisher<Collection<String>> timestampColumns = new PropertyPublisher<>(List.of());
    private final PropertyPublisher<String> selectedTimestampColumn = new PropertyPublisher<>(null);
    private final PropertyPublisher<Boolean> timestampColumnsEditable = new PropertyPublisher<>(true);

    private final PropertyPublisher<Boolean> bypassStoreForward = new PropertyPublisher<>(false);

    private final PropertyPublisher<String> previewText = new PropertyPublisher<>("");

    private final PropertyPublisher<List<DatabaseWhereClauseItem>> whereClauses = new PropertyPublisher<>(List.of());
    private final PropertyPublisher<DatabaseWhereClauseItem> selectedWhereClause = new PropertyPublisher<>(null);
    private final PropertyPublisher<Boolean> whereClausesAreVisible = new PropertyPublisher<>(true);
    /**
     * Each list gets an AddRemoveItemSupport that creates new rows through a factory method and a
     * ReorderItemSupport that moves rows and updates the selection through the matching setter.
     */
    protected final AddRemoveItemSupport<DatabaseWhereClauseItem> whereClauseAddRemoveSupport;
    private final ReorderItemSupport<DatabaseWhereClauseItem> whereClauseReorderSupport;

    private final PropertyPublisher<List<DatabaseColumnMappingItem>> columnMappings = new PropertyPublisher<>(List.of());
    private final PropertyPublisher<DatabaseColumnMappingItem> selectedColumnMapping = new PropertyPublisher<>(null);
    protected final AddRemoveItemSupport<DatabaseColumnMappingItem> columnMappingAddRemoveSupport;
    private final ReorderItemSupport<DatabaseColumnMappingItem> columnMappingReorderSupport;

    /**
     * Reads the two item lists, the table name, the timestamp column and its enabled flag, and
     * writes the generated SQL into previewText.
     */
    private final DatabaseSqlPreviewCreator sqlPreviewCreator;

    private final ViewModelSwingWorkerExecutor executor;

    /**
     * Assigned only in initialize and used inside executor tasks, so every lookup requires
     * initialize to have run first.
     */
    private EventStreamContext context;

    /**
     * Holds the last formatted load-failure message for tables or timestamp columns, and is reset
     * to null when the matching load succeeds.
     */
    private String tableNamesError = null;
    private String timestampColumnsError = null;

    /**
     * A boolean that tracks if the table refresh is active. This is important because, in the case a refresh is
     * active and the table is no longer present as an option in the table lookup, we don't want to clear the timestamp
     * mapping.
     */
    private boolean tableNameRefreshIsActive;


    public DatabaseHandlerEditorViewModel(ViewModelSwingWorkerExecutor executor) {
        this.executor = executor;

        // The publishers are already built by their field initializers at this point, so the
        // helpers and the accessor calls below receive live instances rather than nulls.
        whereClauseAddRemoveSupport = new AddRemoveItemSupport<>(
            whereClauses,
            selectedWhereClause,
            this::createWhereClauseItem);

        whereClauseReorderSupport = new ReorderItemSupport<>(
            whereClauses,
            selectedWhereClause.readOnly(),
            this::setSelectedWhereClause);

        columnMappingAddRemoveSupport = new AddRemoveItemSupport<>(
            columnMappings,
            selectedColumnMapping,
            this::createColumnMappingItem);

        columnMappingReorderSupport = new ReorderItemSupport<>(
            columnMappings,
            selectedColumnMapping.readOnly(),
            this::setSelectedColumnMapping);

        // Built last, from read-only views plus the writable previewText, so the preview creator
        // follows list and selection changes but only writes the preview.
        this.sqlPreviewCreator = new DatabaseSqlPreviewCreator(
            columnMappings(),
            whereClauses(),
            selectedTableName(),
            selectedTimestampColumn(),
            timestampColumnEnabled(),
            previewText);
    }


    @Override
    public void initialize(EventStreamContext requestContext,
                           @Nullable JsonObject configuration) {
        // Must be stored before initializeDatasources, because the executor task it starts calls
        // context.listDatasources.
        this.context = requestContext;
        // DatabaseHandlerConfig.fromJson receives the configuration even though it may be null.
        var databaseConfig = DatabaseHandlerConfig.fromJson(configuration);

        initializeDatasources(databaseConfig);

        setBypassStoreAndForward(databaseConfig.bypassStoreForward());

        // Submitting the mode directly skips setMode and updateMode, so the preview command type
        // is set by hand on the next line.
        selectedMode.submit(databaseConfig.mode());
        sqlPreviewCreator.setCommandType(toCommandType(databaseConfig.mode()));
        columnMappings.submit(toColumnMappingItems(databaseConfig.columnMappings()));

        whereClauses.submit(toWhereClauseItems(databaseConfig.whereClauses()));

        // Goes through the setter so that timestampColumnsEditable follows the configured
        // auto-create flag, but only when the flag differs from the current value, which starts as
        // true.
        setAutoCreateTableEnabled(databaseConfig.autoCreateTable());

        timestampColumnEnabled.submit(databaseConfig.timestampColumnEnabled());

        // Runs after the where clauses are submitted so that, for an INSERT configuration, the
        // loaded clauses are stashed and the visible list is emptied; for UPDATE they stay as
        // loaded.
        updateWhereClausesVisibility();
    }

    private void initializeDatasources(DatabaseHandlerConfig config) {
        // Shows a loading state with an empty list until the lookup returns.
        datasources.submitLoading(List.of());

        executor.execute(
            () -> context.listDatasources(),
            (datasources, ex) -> {
                if (ex == null) {
                    // Only after the list has arrived are the configured datasource selected and
                    // its tables loaded, with timestamp columns chained on success, so the
                    // selection is made against a filled list.
                    this.datasources.submitDistinctWithPrompt(
                        datasources,
                        "Select a database");

                    // initialize database table data
                    selectedDatasource.submit(config.datasourceName());
                    initializeDatabaseTables(config.datasourceName(),
                        config.tableName(),
                        config.timestampColumnName(),
                        true);
                } else {
                    // On failure the datasource selection is left unchanged and no table or column
                    // lookup starts.
                    this.datasources.submitWarning(BundleUtil.i18n("EventStream.Handlers.Database.Datasources.LoadingError"));
                }
            });
    }

    /**
     * Initializes the table name state.
     *
     * @param datasourceName                    the name of the datasource name
     * @param tableName                         the name of the table, which may or may not be in the new database
     * @param columnName                        the name of the column, which may or may not be in the new table
     * @param initializeTimestampColumnsIfSuccessful
     *                                          If true, attempts to load the timestamp columns when loading the table
     *                                          is successful. Failed table loading will never load the timestamp
     *                                          columns.
     */
    private void initializeDatabaseTables(String datasourceName,
                                          String tableName,
                                          String columnName,
                                          boolean initializeTimestampColumnsIfSuccessful) {
        logger.debugf("Initializing database tables for datasource: %s", datasourceName);
        // Clearing the refresh flag here as well means a refresh on a blank datasource cannot
        // leave setTable suppressing its fallback prompt.
        if (isNullOrBlank(datasourceName)) {
            // Nothing was selected, so clear out the table values
            selectedTableName.submitPrompt("No database has been selected");
            tableNameRefreshIsActive = false;
            return;
        }

        // listTables has a chance of being slow, so we need to make the user aware of this.
        logger.debugf("Loading tables for datasource: %s", datasourceName);
        tableNames.submitLoading(List.of());

        executor.execute(
            () -> context.listTables(datasourceName),
            (tables, ex) -> {
                if (ex == null) {
                    logger.debugf("Tables loaded for datasource: %s", datasourceName);
                    // table names successfully loaded, append it to the table names and make an intelligent selection
                    tableNamesError = null;
                    // When the table list changed, the name is submitted with submit rather than
                    // submitDistinct, so even an unchanged name is sent again for the new list;
                    // otherwise it is submitted only if it differs.
                    if (tableNames.submitDistinctWithPrompt(tables, "Select a table")) {
                        logger.debugf("Selected table: %s", tableName);
                        selectedTableName.submit(tableName);
                    } else {
                        selectedTableName.submitDistinct(tableName);
                    }

                    // Provide a possible continuation, since the database might support the dropdown
                    if (initializeTimestampColumnsIfSuccessful) {
                        // Uses the table name passed in, not the possibly edited current
                        // selection, and skips the lookup when called from onTableNamesRefresh.
                        initializeTimestampColumns(datasourceName, tableName, columnName);
                    }
                    // The flag is cleared only after the selection and any chained lookup have
                    // been submitted, so setTable calls made while the new list is applied see the
                    // refresh as active.
                    tableNameRefreshIsActive = false;
                } else {
                    tableNameRefreshIsActive = false;
                    logger.debugf("Error loading tables for datasource: %s", datasourceName, ex);
                    // Add in failure message and fall back to a text view. Do not change the currently set table.
                    tableNamesError = BundleUtil.i18n("EventStream.Handlers.Database.Table.LoadingError")
                        .formatted(datasourceName);
                    // The warning replaces the list, while the selected table name is kept so the
                    // user can still type one.
                    tableNames.submitWarning(tableNamesError);

                    // Do not change timestampColumns at all

                    selectedTableName.submitDistinct(tableName);
                }
            });
    }

    /**
     * Reloads tables for the current datasource without reloading timestamp columns, and marks the
     * refresh so setTable does not reset the column list if the current table is missing from the
     * new results.
     */
    public void onTableNamesRefresh() {
        tableNameRefreshIsActive = true;
        var datasourceName = selectedDatasource.lastEmission();
        var tableName = selectedTableName.lastEmission();
        var columnName = selectedTimestampColumn.lastEmission();

        initializeDatabaseTables(datasourceName, tableName, columnName, false);
    }

    public void onTimestampColumnsRefresh() {
        var datasourceName = selectedDatasource.lastEmission();
        var tableName = selectedTableName.lastEmission();
        var columnName = selectedTimestampColumn.lastEmission();
        // Reloads columns using the current datasource, table and column selections as they stand
        // now.
        initializeTimestampColumns(datasourceName, tableName, columnName);
    }

    private void initializeTimestampColumns(String datasourceName,
                                            String tableName,
                                            String columnName) {

        // Both guards end with a prompt on the selected column and start no lookup, so the column
        // list keeps its previous contents.
        if (isNullOrBlank(datasourceName)) {
            selectedTimestampColumn.submitPrompt("No datasource has been selected");
            return;
        }

        // If the table is null, then there is nothing meaningful to load
        if (isNullOrBlank(tableName)) {
            selectedTimestampColumn.submitPrompt("No table has been selected");
            return;
        }

        // The table name may be qualified in the form "schema.table". Remove any qualifiers now.
        var cleanTableName = getCleanTableName(tableName);

        // listTableColumns has a chance of being slow, so we need to make the user aware of this.
        timestampColumns.submitLoading(List.of());

        executor.execute(
            () -> context.listTableColumns(datasourceName, cleanTableName),
            (columns, ex) -> {
                if (ex == null) {
                    // table columns successfully loaded, append it to the table names and make an intelligent selection
                    timestampColumnsError = null;
                    timestampColumns.submitDistinctWithPrompt(columns, "Select a column");
                } else {
                    // Add in failure message and fall back to a text view. Do not change the currently set column.
                    timestampColumnsError = BundleUtil.i18n("EventStream.Handlers.Database.Table.Column.LoadingError")
                        .formatted(cleanTableName);
                    timestampColumns.submitWarning(timestampColumnsError);
                }

                // Runs on both success and failure, so the previously chosen column, captured when
                // the lookup started, stays selected against the new list or the warning.
                selectedTimestampColumn.submit(columnName);
            });
    }

    /**
     * Keeps what follows the first dot only, so "db.sales.orders" yields "sales.orders", and a
     * name with no dot is returned unchanged.
     */
    private String getCleanTableName(String name) {
        if (name.contains(".")) {
            return StringUtils.substringAfter(name, ".");
        }
        return name;
    }

    @Override
    public JsonObject getConfig() {
        // Reads the latest value of each property, so while the mode is INSERT the where clause
        // list written out is the empty one and not the stashed clauses.
        return new DatabaseHandlerConfig(
            selectedMode.lastEmission(),
            bypassStoreForward.lastEmission(),
            selectedDatasource.lastEmission(),
            toEmptyStringIfNull(selectedTableName.lastEmission()),
            autoCreateTableEnabled.lastEmission(),
            timestampColumnEnabled.lastEmission(),
            toEmptyStringIfNull(selectedTimestampColumn.lastEmission()),
            toColumnMappings(columnMappings().lastEmission()),
            toWhereClauses(whereClauses().lastEmission())
        ).toJson();
    }

    /**
     * For example a table selection that is still null because no table was chosen is written as
     * "" in the configuration.
     */
    private static String toEmptyStringIfNull(String str) {
        return str == null ? "" : str;
    }

    public void setDatasource(String datasourceName) {
        // Only when submitDistinct reports a new datasource are tables reloaded, with the current
        // table and column passed along so they stay selected if the new database has them.
        if (selectedDatasource.submitDistinct(datasourceName)) {
            initializeDatabaseTables(
                datasourceName,
                selectedTableName.lastEmission(),
                selectedTimestampColumn.lastEmission(),
                true);
        }
    }

    public void setTable(String tableName) {
        // Repeating the current table does nothing, which avoids a column lookup for each
        // identical event from the view.
        if (!selectedTableName.submitDistinct(tableName)) {
            return;
        }

        // A table already in the loaded list gets its columns fetched; for example "dbo.orders"
        // counts as present when the list holds "orders".
        if (tableExists(tableName)) {
            String databaseName = selectedDatasource.lastEmission();
            initializeTimestampColumns(databaseName, tableName, selectedTimestampColumn.lastEmission());
            return;
        }

        // A typed name that is not in the list clears the column choices and asks for a typed
        // column, except during a table refresh, when the list is being replaced.
        if (!tableNameRefreshIsActive) {
            // It is possible tableName is not yet in the table names resource when freetype is enabled.
            timestampColumns.submitDistinctWithPrompt(List.of(), "Type a column name");
        }
    }

    private boolean tableExists(String tableName) {
        var cleanTableName = getCleanTableName(tableName);
        return tableNames.lastEmission().contains(cleanTableName);
    }

    public void setMode(Mode mode) {
        // Only a changed mode updates the preview command and the where clause visibility.
        if (selectedMode.submitDistinct(mode)) {
            updateMode(mode);
        }
    }

    private void updateMode(Mode mode) {
        sqlPreviewCreator.setCommandType(toCommandType(mode));
        updateWhereClausesVisibility();
    }

    private DatabaseSqlPreviewCreator.CommandType toCommandType(Mode mode) {
        // Any mode other than INSERT maps to the UPDATE command.
        return mode == Mode.INSERT
            ? DatabaseSqlPreviewCreator.CommandType.INSERT
            : DatabaseSqlPreviewCreator.CommandType.UPDATE;
    }

    private void setWhereClausesAreVisible(boolean isVisible) {
        // Stashing and clearing happen only when visibility actually turns off, so repeated calls
        // with false do not stash again.
        if (whereClausesAreVisible.submitDistinct(isVisible)) {
            // If false, stash the whereClause for later
            if (!isVisible) {
                // An empty list is not stashed; the visible list is then set to empty either way.
                if (!whereClauses.lastEmission().isEmpty()) {
                    whereClauses.stashExisting();
                }
                whereClauses.submitDistinct(List.of());
            }
        }
    }

    /**
     * For example, with clauses [a, b] in UPDATE mode, switching to INSERT stashes [a, b] and
     * shows []; switching back to UPDATE makes the list visible and unstashDistinct restores the
     * stashed clauses.
     */
    private void updateWhereClausesVisibility() {
        Mode value = selectedMode.lastEmission();
        setWhereClausesAreVisible(value == Mode.UPDATE);
        if (value == Mode.UPDATE) {
            whereClauses.unstashDistinct();
        }
    }

    void setAutoCreateTableEnabled(boolean enabled) {
        // Column editability follows the auto-create flag, and only when that flag actually
        // changes.
        if (autoCreateTableEnabled.submitDistinct(enabled)) {
            timestampColumnsEditable.submitDistinct(enabled);
        }
    }

    public void setBypassStoreAndForward(Boolean bypass) {
        // The parameter is a boxed Boolean and is passed straight to the publisher.
        bypassStoreForward.submitDistinct(bypass);
    }

    void setTimestampColumnEnabled(boolean enabled) {
        timestampColumnEnabled.submitDistinct(enabled);
    }

    void setTimestampColumn(String columnName) {
        selectedTimestampColumn.submitDistinct(columnName);
    }

    /**
     * Only the true case acts: the timestamp flag is sent again and the four table helpers are
     * reinitialized, while disabling changes nothing.
     */
    public void onEnabled(boolean enabled) {
        if (enabled) {
            timestampColumnEnabled.resubmit();
            // reinitialize the table models when resubscribing to the view
            columnMappingAddRemoveSupport.reinitialize();
            columnMappingReorderSupport.reinitialize();
            whereClauseAddRemoveSupport.reinitialize();
            whereClauseReorderSupport.reinitialize();
        }
    }

    public void setSelectedColumnMapping(DatabaseColumnMappingItem property) {
        selectedColumnMapping.submitDistinct(property);
    }

    /**
     * The item argument is not read; the preview is rebuilt from the full lists that the preview
     * creator already holds.
     */
    public void columnMappingUpdated(DatabaseColumnMappingItem ignored) {
        sqlPreviewCreator.updatePreview();
    }

    /**
     * Used as the factory for rows added through columnMappingAddRemoveSupport.
     */
    public DatabaseColumnMappingItem createColumnMappingItem() {
        return new DatabaseColumnMappingItem(createColumn());
    }

    /**
     * Wraps each configured column in an item for the table; toColumnMappings below unwraps them
     * again for getConfig.
     */
    private List<DatabaseColumnMappingItem> toColumnMappingItems(List<Column> columns) {
        return columns.stream()
            .map(DatabaseColumnMappingItem::new)
            .toList();
    }

    private List<Column> toColumnMappings(List<DatabaseColumnMappingItem> columnItems) {
        return columnItems.stream()
            .map(DatabaseColumnMappingItem::getColumn)
            .toList();
    }

    // ------------------
    // Where Clause Table
    // ------------------

    public void setSelectedWhereClause(DatabaseWhereClauseItem property) {
        // Also the callback through which whereClauseReorderSupport moves the selection after a
        // reorder.
        selectedWhereClause.submitDistinct(property);
    }

    public void whereClauseUpdated(DatabaseWhereClauseItem ignored) {
        sqlPreviewCreator.updatePreview();
    }

    /**
     * Used as the factory for rows added through whereClauseAddRemoveSupport.
     */
    private DatabaseWhereClauseItem createWhereClauseItem() {
        return new DatabaseWhereClauseItem(createColumn());
    }

    /**
     * Converts in both directions in the same way as the column mapping helpers, keeping list
     * order.
     */
    private List<DatabaseWhereClauseItem> toWhereClauseItems(List<Column> whereClauses) {
        return whereClauses.stream()
            .map(DatabaseWhereClauseItem::new)
            .toList();
    }

    private List<Column> toWhereClauses(List<DatabaseWhereClauseItem> whereClauseItems) {
        return whereClauseItems.stream()
            .map(DatabaseWhereClauseItem::getColumn)
            .toList();
    }

    private Column createColumn() {
        // New rows in both tables start from the same blank column: two empty strings and a static
        // empty expression.
        return new Column("", "", ExpressionValue.staticField(""));
    }

    // -----------------------
    // PropertyPublisher Views
    // -----------------------

    PropertyPublisherReadOnly<Collection<String>> datasources() {
        // Each accessor in this group hands binders a read-only view, so the view can observe a
        // property but changes only go through this class's setters.
        return datasources.readOnly();
    }

    PropertyPublisherReadOnly<String> selectedDatasource() {
        return selectedDatasource.readOnly();
    }

    PropertyPublisherReadOnly<Collection<Mode>> modes() {
        return modes.readOnly();
    }

    PropertyPublisherReadOnly<Mode> selectedMode() {
        return selectedMode.readOnly();
    }

    PropertyPublisherReadOnly<Collection<String>> tableNames() {
        return tableNames.readOnly();
    }

    PropertyPublisherReadOnly<String> selectedTableName() {
        return selectedTableName.readOnly();
    }

    PropertyPublisherReadOnly<Boolean> tableNamesEditable() {
        return tableNamesEditable.readOnly();
    }

    PropertyPublisherReadOnly<Boolean> autoCreateTableEnabled() {
        return autoCreateTableEnabled.readOnly();
    }

    PropertyPublisherReadOnly<Boolean> timestampColumnEnabled() {
        return timestampColumnEnabled.readOnly();
    }

    PropertyPublisherReadOnly<Collection<String>> timestampColumns() {
        return timestampColumns.readOnly();
    }

    PropertyPublisherReadOnly<Boolean> timestampColumnsEditable() {
        return timestampColumnsEditable.readOnly();
    }

    PropertyPublisherReadOnly<String> selectedTimestampColumn() {
        return selectedTimestampColumn.readOnly();
    }

    PropertyPublisherReadOnly<List<DatabaseColumnMappingItem>> columnMappings() {
        return columnMappings.readOnly();
    }

    PropertyPublisherReadOnly<DatabaseColumnMappingItem> selectedColumnMapping() {
        return selectedColumnMapping.readOnly();
    }

    PropertyPublisherReadOnly<List<DatabaseWhereClauseItem>> whereClauses() {
        return whereClauses.readOnly();
    }

    PropertyPublisherReadOnly<DatabaseWhereClauseItem> selectedWhereClause() {
        return selectedWhereClause.readOnly();
    }

    PropertyPublisherReadOnly<String> previewText() {
        return previewText.readOnly();
    }

    public PropertyPublisherReadOnly<Boolean> bypassStoreForward() {
        return bypassStoreForward.readOnly();
    }


    PropertyPublisherReadOnly<Boolean> whereClausesAreVisible() {
        return whereClausesAreVisible.readOnly();
    }

    // -------------------
    // BindingSource Views
    // -------------------

    public AddRemoveItemSupport.BindingSource getWhereClauseBindingSource() {
        // Each call creates a new binding source from the helper built in the constructor.
        return whereClauseAddRemoveSupport.createBindingSource();
    }

    public AddRemoveItemSupport.BindingSource getColumnMappingBindingSource() {
        return columnMappingAddRemoveSupport.createBindingSource();
    }

    public ReorderItemSupport.BindingSource getWhereClauseReorderBindingSource() {
        return whereClauseReorderSupport.createBindingSource();
    }

    public ReorderItemSupport.BindingSource getColumnMappingReorderBindingSource() {
        return columnMappingReorderSupport.createBindingSource();
    }

    /**
     * Treats null, empty and whitespace-only names alike, so a datasource of "  " counts as not
     * selected.
     */
    private static boolean isNullOrBlank(String str) {
        return str == null || str.isBlank();
    }
}
