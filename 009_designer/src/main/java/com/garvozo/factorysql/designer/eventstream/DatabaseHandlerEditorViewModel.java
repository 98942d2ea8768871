/*
 * Backs the editor for a database event-stream handler. A set of PropertyPublisher fields holds
 * every value the view binds to, and package-level getters expose them read-only. initialize fills
 * the fields from a DatabaseHandlerConfig and starts a chain of background loads on the executor:
 * datasources first, then the tables of the chosen datasource, then the columns of the chosen
 * table, each step passing its selections to the next. Editor callbacks such as setDatasource,
 * setTable and setMode restart the relevant part of that chain. getConfig reads the last emissions
 * back into a config, and a DatabaseSqlPreviewCreator turns the mappings, where clauses and table
 * name into previewText.
 */
package com.garvozo.factorysql.designer.eventstream;

import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig;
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

public class DatabaseHandlerEditorViewModel implements EventStreamEditorViewModel {
	private final LoggerEx logger = LoggerEx.newBuilder().build(DatabaseHandlerEditorViewModel.class);

	/**
	 * Starts empty and is filled by the datasource load, with a leading "Select a database"
	 * prompt.
	 */
	private final PropertyPublisher<Collection<String>> datasources = new PropertyPublisher<>(List.of());
	private final PropertyPublisher<String> selectedDatasource = new PropertyPublisher<>("");
	/**
	 * Every Mode constant is offered. UPDATE is the starting selection, so where clauses count as
	 * visible until initialize applies the saved mode.
	 */
	private final PropertyPublisher<Collection<DatabaseHandlerConfig.Mode>> modes = new PropertyPublisher<>(Arrays.stream(DatabaseHandlerConfig.Mode.values()).toList());
	private final PropertyPublisher<DatabaseHandlerConfig.Mode> selectedMode = new PropertyPublisher<>(DatabaseHandlerConfig.Mode.UPDATE);
	private final PropertyPublisher<Collection<String>> tableNames = new PropertyPublisher<>(List.of());
	/**
	 * Starts as null, which getConfig writes out as an empty string.
	 */
	private final PropertyPublisher<String> selectedTableName = new PropertyPublisher<>(null);
	private final PropertyPublisher<Boolean> tableNamesEditable = new PropertyPublisher<>(true);
	/**
	 * autoCreateTableEnabled drives timestampColumnsEditable through setAutoCreateTableEnabled.
	 * Both start true, so they agree before any change.
	 */
	private final PropertyPublisher<Boolean> autoCreateTableEnabled = new PropertyPublisher<>(true);
	private final PropertyPublisher<Boolean> timestampColumnEnabled = new PropertyPublisher<>(true);
	private final PropertyPublisher<Collection<String>> timestampColumns = new PropertyPublisher<>(List.of());
	private final PropertyPublisher<String> selectedTimestampColumn = new PropertyPublisher<>(null);
	private final PropertyPublisher<Boolean> timestampColumnsEditable = new PropertyPublisher<>(true);
	private final PropertyPublisher<Boolean> bypassStoreForward = new PropertyPublisher<>(false);

	/**
	 * Written by sqlPreviewCreator, which is given this writable publisher; the view only sees its
	 * read-only form.
	 */
	private final PropertyPublisher<String> previewText = new PropertyPublisher<>("");

	private final AddRemoveItemSupport<DatabaseWhereClauseItem> whereClauseAddRemoveSupport;
	private final AddRemoveItemSupport<DatabaseColumnMappingItem> columnMappingAddRemoveSupport;
	private final ReorderItemSupport<DatabaseWhereClauseItem> whereClauseReorderSupport;
	private final ReorderItemSupport<DatabaseColumnMappingItem> columnMappingReorderSupport;
	private final DatabaseSqlPreviewCreator sqlPreviewCreator;


	private final PropertyPublisher<List<DatabaseWhereClauseItem>> whereClauses = new PropertyPublisher<>(List.of());
	private final PropertyPublisher<DatabaseWhereClauseItem> selectedWhereClause = new PropertyPublisher<>(null);
	/**
	 * Once updateWhereClausesVisibility has run, this is true exactly when the selected mode is
	 * UPDATE.
	 */
	private final PropertyPublisher<Boolean> whereClausesAreVisible = new PropertyPublisher<>(true);

	private final PropertyPublisher<List<DatabaseColumnMappingItem>> columnMappings = new PropertyPublisher<>(List.of());
	private final PropertyPublisher<DatabaseColumnMappingItem> selectedColumnMapping = new PropertyPublisher<>(null);

	private final ViewModelSwingWorkerExecutor executor;
	private EventStreamContext context;
	/**
	 * Hold the last localized loading-error message, and are reset to null after a successful
	 * load.
	 */
	private String tableNamesError = null;
	private String timestampColumnsError = null;
	/**
	 * Set by onTableNamesRefresh and cleared when that load finishes, fails, or is skipped for a
	 * blank datasource. setTable checks it so that a refresh in flight does not replace the
	 * timestamp column list.
	 */
	private boolean tableNameRefreshIsActive;

	public DatabaseHandlerEditorViewModel(ViewModelSwingWorkerExecutor executor) {
		this.executor = executor;
		// The add/remove helpers build new items through the create methods. The reorder helpers
		// move the selection through the two setter methods.
		this.whereClauseAddRemoveSupport = new AddRemoveItemSupport<>(whereClauses, selectedWhereClause, this::createWhereClauseItem);
		this.whereClauseReorderSupport = new ReorderItemSupport<>(whereClauses, selectedWhereClause.readOnly(), this::setSelectedWhereClause);
		this.columnMappingAddRemoveSupport = new AddRemoveItemSupport<>(columnMappings, selectedColumnMapping, this::createColumnMappingItem);
		this.columnMappingReorderSupport = new ReorderItemSupport<>(columnMappings, selectedColumnMapping.readOnly(), this::setColumnMapping);

		// Created after all publishers exist, so its subscriptions attach to the live lists and
		// table name. It writes its output into previewText.
		this.sqlPreviewCreator = new DatabaseSqlPreviewCreator(columnMappings(), whereClauses(), selectedTableName(), previewText);

	}

	@Override
	public void initialize(EventStreamContext context, @Nullable JsonObject config) {
		// Stored first because the background tasks started below read this field.
		this.context = context;
		DatabaseHandlerConfig databaseConfig = DatabaseHandlerConfig.fromJson(config);
		initializeDatasources(databaseConfig);
		setBypassStoreAndForward(databaseConfig.bypassStoreForward());
		selectedMode.submit(databaseConfig.mode());

		// Set before the mappings and where clauses are submitted, so the preview those emissions
		// trigger already uses the saved mode's command type.
		sqlPreviewCreator.setCommandType(toCommandType(databaseConfig.mode()));
		columnMappings.submit(toColumnMappingItems(databaseConfig.columnMappings()));
		whereClauses.submit(toWhereClauseItems(databaseConfig.whereClauses()));

		// Also brings timestampColumnsEditable in line when the saved flag differs from the
		// current one.
		setAutoCreateTableEnabled(databaseConfig.autoCreateTable());
		timestampColumnEnabled.submit(databaseConfig.timestampColumnEnabled());

		// Runs after the where clauses are loaded. In INSERT mode it stashes them and empties the
		// published list.
		updateWhereClausesVisibility();
	}

	/* DATASOURCES */
	private void initializeDatasources(DatabaseHandlerConfig config) {
		// Shows a loading state until the background task completes.
		datasources.submitLoading(List.of());
		executor.execute(
				() -> context.listDatasources(),
				(list, exception) -> {
					if (exception == null) {
						// The task's callback receives either the list or the exception, never
						// both.
						datasources.submitDistinctWithPrompt(list, "Select a database");
						// The saved name is selected without checking that it appears in the list.
						// The table load below also uses config values rather than the published
						// selections.
						selectedDatasource.submit(config.datasourceName());

						// Passing true chains on to the timestamp column load once the tables
						// arrive.
						initializeDatabaseTables(config.datasourceName(), config.tableName(), config.timestampColumnName(), true);
					} else {
						datasources.submitWarning(BundleUtil.i18n("EventStream.Handlers.Database.Datasources.LoadingError"));
					}
				}
		);
	}

	/* TABLES */
	private void initializeDatabaseTables(String datasourceName,
	                                      String tableName,
	                                      String columnName,
	                                      boolean initializeTimestampColumnsIfSuccessful) {

		logger.debugf("Initializing database tables for datasource: %s", datasourceName);
		// A blank datasource skips the load and shows a prompt in place of a table. It also clears
		// the refresh flag so that setTable is not held back.
		if (isNullOrBlank(datasourceName)) {
			selectedTableName.submitPrompt("No database has been selected");
			tableNameRefreshIsActive = false;
			return;
		}

		logger.debugf("Loading tables for datasource: %s", datasourceName);
		tableNames.submitLoading(List.of());

		executor.execute(
				() -> context.listTables(datasourceName),
				(list, exception) -> {
					if (exception == null) {
						logger.debugf("Tables loaded for datasource: %s", datasourceName);
						tableNamesError = null;
						// submitDistinctWithPrompt reports whether the list changed. If it did,
						// the table name is re-submitted even when equal, so the view reselects it
						// among the new entries; otherwise only a different name is sent.
						boolean modifiedState = tableNames.submitDistinctWithPrompt(list, "Select a table");
						if (modifiedState) {
							logger.debugf("Selected table: %s", tableName);
							selectedTableName.submit(tableName);
						} else {
							selectedTableName.submitDistinct(tableName);
						}

						// Only the initial load and datasource changes pass true. A manual table
						// refresh leaves the column list untouched.
						if (initializeTimestampColumnsIfSuccessful) {
							initializeTimestampColumns(datasourceName, tableName, columnName);
						}

						tableNameRefreshIsActive = false;
					} else {
						tableNameRefreshIsActive = false;
						logger.debugf("Error loading tables for datasource: %s", datasourceName, exception);
						// The bundle text is a format template filled with the datasource name.
						tableNamesError = BundleUtil.i18n("EventStream.Handlers.Database.Table.LoadingError").formatted(datasourceName);
						tableNames.submitWarning(tableNamesError);
						// The current table name is kept on failure, so it still reaches getConfig
						// even though the list could not load.
						selectedTableName.submitDistinct(tableName);
					}
				}
		);
	}

	public void onTableNamesRefresh() {
		tableNameRefreshIsActive = true;
		// Reloads from the current selections. Passing false means the column list is not reloaded
		// afterwards.
		String datasourceName = selectedDatasource.lastEmission();
		String tableName = selectedTableName.lastEmission();
		String columnName = selectedTimestampColumn.lastEmission();
		initializeDatabaseTables(datasourceName, tableName, columnName, false);
	}

	/* TIMESTAMP COLUMNS */

	public void onTimestampColumnsRefresh() {
		// Reloads columns for whatever datasource and table are currently selected.
		String datasourceName = selectedDatasource.lastEmission();
		String tableName = selectedTableName.lastEmission();
		String columnName = selectedTimestampColumn.lastEmission();
		initializeTimestampColumns(datasourceName, tableName, columnName);
	}

	private void initializeTimestampColumns(String datasourceName, String tableName, String columnName) {
		// Without both a datasource and a table there is nothing to query, so a prompt is shown
		// instead.
		if (isNullOrBlank(datasourceName)) {
			selectedTimestampColumn.submitPrompt("No datasource has been selected");
			return;
		}

		if (isNullOrBlank(tableName)) {
			selectedTimestampColumn.submitPrompt("No table has been selected");
			return;
		}

		// Columns are queried with the schema stripped; for example, "dbo.events" becomes
		// "events".
		String cleanTableName = getCleanTableName(tableName);
		timestampColumns.submitLoading(List.of());

		executor.execute(
				() -> context.listTableColumns(datasourceName, cleanTableName),
				(list, exception) -> {
					if (exception == null) {
						timestampColumnsError = null;
						timestampColumns.submitDistinctWithPrompt(list, "Select a column");
					} else {
						timestampColumnsError = BundleUtil.i18n("EventStream.Handlers.Database.Table.Column.LoadingError").formatted(cleanTableName);
						timestampColumns.submitWarning(timestampColumnsError);
					}

					// Runs on both success and failure, and without the distinct check, so the
					// saved column is reapplied after the list has been replaced.
					selectedTimestampColumn.submit(columnName);
				}
		);
	}

	/**
	 * If the table name contains a schema, strips out the schema and returns just the table name.
	 */
	private String getCleanTableName(String name) {
		// Only the text before the first dot is dropped, so "db.dbo.events" yields "dbo.events".
		if (name.contains(".")) {
			return StringUtils.substringAfter(name, ".");
		} else {
			return name;
		}
	}

	/* CONFIG */
	public JsonObject getConfig() {
		// Rebuilds the config from the last emitted values, turning null table and column
		// selections into empty strings. In INSERT mode whereClauses holds the emptied list, so
		// stashed clauses are not written out.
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

	private static String toEmptyStringIfNull(String value) {
		return value == null ? "" : value;
	}

	/* METHODS USED BY THE EDITOR - Kicks off behavior in the ViewModel */

	/* DATASOURCES */

	public void setDatasource(String datasourceName) {
		// Only a real change reloads tables. The current table and column are passed along so they
		// can be reapplied to the new datasource's lists.
		boolean modifiedState = selectedDatasource.submitDistinct(datasourceName);
		if (modifiedState) {
			initializeDatabaseTables(datasourceName, selectedTableName.lastEmission(), selectedTimestampColumn.lastEmission(), true);
		}
	}

	/* TABLES */

	public void setTable(String tableName) {
		boolean modifiedState = selectedTableName.submitDistinct(tableName);
		if (! modifiedState) {
			return;
		}

		// A listed table loads its columns. An unlisted name clears the column list and prompts
		// for a typed column, unless a table refresh is running.
		if (tableExists(tableName)) {
			String databaseName = selectedDatasource.lastEmission();
			initializeTimestampColumns(databaseName, tableName, selectedTimestampColumn.lastEmission());
		} else if (!tableNameRefreshIsActive) {
			timestampColumns.submitDistinctWithPrompt(List.of(), "Type a column name");
		}
	}

	private boolean tableExists(String tableName) {
		String cleanTableName = getCleanTableName(tableName);
		// Compares with the schema stripped, so "dbo.events" matches a listed "events".
		return tableNames.lastEmission().contains(cleanTableName);
	}

	/* MODE */

	public void setMode(DatabaseHandlerConfig.Mode mode) {
		boolean modifiedState = selectedMode.submitDistinct(mode);
		// Re-selecting the same mode does nothing, so the preview and where clauses are not reset.
		if (modifiedState) {
			updateMode(mode);
		}
	}

	private void updateMode(DatabaseHandlerConfig.Mode mode) {
		sqlPreviewCreator.setCommandType(toCommandType(mode));
		updateWhereClausesVisibility();
	}

	private DatabaseSqlPreviewCreator.CommandType toCommandType(DatabaseHandlerConfig.Mode mode) {
		// Only INSERT maps to INSERT; every other mode previews as UPDATE, so SELECT is never
		// chosen from here.
		if (mode == DatabaseHandlerConfig.Mode.INSERT) {
			return DatabaseSqlPreviewCreator.CommandType.INSERT;
		} else {
			return DatabaseSqlPreviewCreator.CommandType.UPDATE;
		}
	}

	private void setWhereClausesAreVisible(boolean isVisible) {
		boolean modifiedState = whereClausesAreVisible.submitDistinct(isVisible);
		// Acts only on a change to hidden. A non-empty list is stashed before the list is emptied,
		// so a later switch back to UPDATE can restore it.
		if (modifiedState && !isVisible) {
			if (!whereClauses.lastEmission().isEmpty()) {
				whereClauses.stashExisting();
			}
			whereClauses.submitDistinct(List.of());
		}
	}

	private void updateWhereClausesVisibility() {
		DatabaseHandlerConfig.Mode mode = selectedMode.lastEmission();
		setWhereClausesAreVisible(mode == DatabaseHandlerConfig.Mode.UPDATE);

		if (mode == DatabaseHandlerConfig.Mode.UPDATE) {
			// Restores any clauses stashed by an earlier switch away from UPDATE.
			whereClauses.unstashDistinct();
		}
	}

	/* AUTO CREATE TABLE */

	void setAutoCreateTableEnabled(boolean enabled) {
		boolean modifiedState = autoCreateTableEnabled.submitDistinct(enabled);
		// Timestamp-column editing follows auto-create only when the auto-create flag actually
		// changes.
		if (modifiedState) {
			timestampColumnsEditable.submitDistinct(enabled);
		}
	}

	public void setBypassStoreAndForward(Boolean bypass) {
		bypassStoreForward.submitDistinct(bypass);
	}

	/* TIMESTAMP COLUMNS */
	void setTimestampColumnEnabled(boolean enabled) {
		timestampColumnEnabled.submitDistinct(enabled);
	}

	void setTimestampColumn(String columnName) {
		selectedTimestampColumn.submitDistinct(columnName);
	}

	public void onEnabled(boolean enabled) {
		if (enabled) {
			// Re-emits the current flag and reinitializes the four list helpers, so bound controls
			// receive the current values again on re-enable.
			timestampColumnEnabled.resubmit();

			columnMappingReorderSupport.reinitialize();
			whereClauseReorderSupport.reinitialize();

			columnMappingAddRemoveSupport.reinitialize();
			whereClauseAddRemoveSupport.reinitialize();
		}
	}

	/* COLUMN MAPPINGS */
	public void setColumnMapping(DatabaseColumnMappingItem item) {
		// Also used by the column mapping reorder helper to move the selection.
		selectedColumnMapping.submitDistinct(item);
	}

	public void columnMappingUpdated(DatabaseColumnMappingItem ignored) {
		// The creator's subscriptions react only to list and table-name emissions, so an edit
		// inside one item is previewed through this call. The item argument is unused.
		sqlPreviewCreator.updatePreview();
	}

	public DatabaseColumnMappingItem createColumnMappingItem() {
		return new DatabaseColumnMappingItem(createColumn());
	}

	private List<DatabaseColumnMappingItem> toColumnMappingItems(List<DatabaseHandlerConfig.Column> columns) {
		// Item order follows the saved column order, and toColumnMappings keeps it on the way
		// back.
		return columns.stream().map(DatabaseColumnMappingItem::new).toList();
	}

	private List<DatabaseHandlerConfig.Column> toColumnMappings(List<DatabaseColumnMappingItem> items) {
		return items.stream().map(DatabaseColumnMappingItem::getColumn).toList();
	}

	/* WHERE CLAUSES */
	public void setSelectedWhereClause(DatabaseWhereClauseItem item) {
		selectedWhereClause.submitDistinct(item);
	}

	public void whereClauseUpdated(DatabaseWhereClauseItem ignored) {
		sqlPreviewCreator.updatePreview();
	}

	private DatabaseWhereClauseItem createWhereClauseItem() {
		return new DatabaseWhereClauseItem(createColumn());
	}

	private List<DatabaseWhereClauseItem> toWhereClauseItems(List<DatabaseHandlerConfig.Column> columns) {
		return columns.stream().map(DatabaseWhereClauseItem::new).toList();
	}

	private List<DatabaseHandlerConfig.Column> toWhereClauses(List<DatabaseWhereClauseItem> items) {
		return items.stream().map(DatabaseWhereClauseItem::getColumn).toList();
	}

	private DatabaseHandlerConfig.Column createColumn() {
		// New items start with two empty strings and a static expression holding an empty string.
		return new DatabaseHandlerConfig.Column("", "", ExpressionValue.staticField(""));
	}

	/* GETTERS */
	PropertyPublisherReadOnly<Collection<String>> datasources() {
		return datasources.readOnly();
	}

	PropertyPublisherReadOnly<String> selectedDatasource() {
		return selectedDatasource.readOnly();
	}

	PropertyPublisherReadOnly<Collection<DatabaseHandlerConfig.Mode>> modes() {
		return modes.readOnly();
	}

	PropertyPublisherReadOnly<DatabaseHandlerConfig.Mode> selectedMode() {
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

	public AddRemoveItemSupport.BindingSource getWhereClauseBindingSource() {
		// Each call asks the helper for a new binding source.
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

	private static boolean isNullOrBlank(String value) {
		// Whitespace-only names count as missing, just like null.
		return value == null || value.isBlank();
	}
}
