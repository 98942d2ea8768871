package com.garvozo.factorysql.eventstream;

import com.garvozo.eventstream.EventPayload;
import com.garvozo.eventstream.HandlerDescriptor;
import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig;
import com.garvozo.eventstream.gateway.api.EventStreamContext;
import com.garvozo.eventstream.gateway.api.EventStreamHandler;
import com.garvozo.eventstream.gateway.api.expression.EventStreamExpression;
import com.garvozo.eventstream.gateway.api.expression.EventStreamExpressionFactory;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.datasource.Datasource;
import com.garvozo.ignition.gateway.datasource.DatasourceManager;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.db.schema.DBTableSchema;
import com.garvozo.ignition.gateway.db.schema.TableState;
import com.garvozo.ignition.gateway.util.DBUtilities;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

/**
 * Event stream handler that writes each batch of events to a database table as one prepared
 * statement. It uses either INSERT or UPDATE, depending on the configured mode.
 */
public class DatabaseHandler implements EventStreamHandler {
	private final EventStreamContext context;
	private final DatasourceManager datasourceManager;
	private final DatabaseHandlerConfig config;

	/**
	 * The factory builds a new handler from JSON config for each use, and every handler shares the
	 * given datasource manager.
	 */
	public static Factory createFactory(final DatasourceManager datasourceManager) {
		return new Factory() {
			@Override
			public HandlerDescriptor getDescriptor() {
				return new HandlerDescriptor("com.garvozo.sqlbridge.datasource",
						BundleUtil.i18n("fsql.EventStream.Handler.Database.Title"),
						BundleUtil.i18n("fsql.EventStream.Handler.Database.Description"));
			}

			@Override
			public EventStreamHandler create(EventStreamContext context, JsonObject jsonConfig) {
				return new DatabaseHandler(context,
						datasourceManager,
						DatabaseHandlerConfig.fromJson(jsonConfig));
			}
		};
	}

	// Columns by name, in an ordered map.
	// Maintaining the insertion order is needed to ensure the parameters are processed in the same order as specified in the column mapping.
	Map<String, DatabaseHandlerConfig.Column> nameToColumnMapping = new LinkedHashMap<>();
	// Column mapping expressions (and the automatically injected expression to populate the timestamp column), in an ordered map.
	private final Map<String, EventStreamExpression> columnMappingExpressions = new LinkedHashMap<>();
	// 'Where' clause expressions, in an ordered map.
	// Maintaining the insertion order is needed so that the parameters added to the prepared statement are in the same fixed order.
	private final Map<DatabaseHandlerConfig.Column, EventStreamExpression> whereClauseExpressions = new LinkedHashMap<>();

	public DatabaseHandler(EventStreamContext context, DatasourceManager datasourceManager, DatabaseHandlerConfig config) {
		this.context = context;
		this.datasourceManager = datasourceManager;
		this.config = config;
	}

	/**
	 * Initialize the handler at startup - validate the configuration and pre-compile the expressions.
	 */
	@Override
	public void onStartup(EventStreamExpressionFactory expressionFactory) throws Exception {
		validateConfig();

		// Duplicate mapping names share one entry: the later mapping's value wins, but the entry
		// stays where the name first appeared.
		for (DatabaseHandlerConfig.Column columnMapping : config.columnMappings()) {
			nameToColumnMapping.put(columnMapping.name(), columnMapping);
			columnMappingExpressions.put(columnMapping.name(), expressionFactory.create(columnMapping.value(), "row '%s' within Column Mappings".formatted(columnMapping.name())));
		}

		// The timestamp column is added after the configured mappings, so its value is always the
		// last column value in both INSERT and UPDATE.
		if (config.timestampColumnEnabled()) {
			DatabaseHandlerConfig.Column timestampColumn = new DatabaseHandlerConfig.Column(config.timestampColumnName(), "DateTime", ExpressionValue.expressionField("now()"));
			context.logger().debug("Injecting timestamp column '%s' to column mapping".formatted(config.timestampColumnName()));
			// If the timestamp name matches a mapped column, this replaces that mapping but keeps
			// its original position, because LinkedHashMap keeps the first insertion order.
			nameToColumnMapping.put(config.timestampColumnName(), timestampColumn);
			columnMappingExpressions.put(config.timestampColumnName(), expressionFactory.create(timestampColumn.value(), "row '%s' within Column Mappings".formatted(config.timestampColumnName())));
		}

		// Clauses are keyed by the Column itself, so two clauses that compare equal collapse into
		// one entry and one parameter marker.
		for (DatabaseHandlerConfig.Column whereClause : config.whereClauses()) {
			whereClauseExpressions.put(whereClause, expressionFactory.create(whereClause.value(), "row '%s' within Where Clauses".formatted(whereClause.name())));
		}
	}

	/**
	 * Validate the configuration at startup.
	 * Make sure required fields are not blank and all required parameters are configured.
	 */
	private void validateConfig() {
		if (StringUtils.isBlank(config.datasourceName())) {
			throw new IllegalArgumentException("Database cannot be blank");
		}

		if (StringUtils.isBlank(config.tableName())) {
			throw new IllegalArgumentException("Table name cannot be blank");
		}

		if (config.timestampColumnEnabled() && StringUtils.isBlank(config.timestampColumnName())) {
			throw new IllegalArgumentException("Timestamp column cannot be blank");
		}

		if (config.columnMappings().isEmpty()) {
			throw new IllegalArgumentException("No column mapping configured");
		}

		if (config.mode() == DatabaseHandlerConfig.Mode.UPDATE && config.whereClauses().isEmpty()) {
			throw new IllegalArgumentException("No where clauses configured");
		}
	}

	@Override
	public void handle(List<EventPayload> events, boolean testMode) throws Exception {
		// An empty batch returns before the datasource is looked up, so it succeeds even if the
		// datasource is missing.
		if (events.isEmpty()) {
			context.logger().debug("No events to handle");
			return;
		}

		String datasourceName = config.datasourceName();
		Datasource datasource = datasourceManager.getDatasource(datasourceName);
		if (datasource != null) {
			store(datasource, events, testMode);
		} else {
			throw new IllegalStateException("Datasource does not exist: %s".formatted(datasourceName));
		}
	}

	/**
	 * Store the list of event payload into provided datasource.
	 *
	 * @param datasource The datasource to store the rows into.
	 * @param events     The list of events to be stored into the datasource.
	 * @param testMode   Whether this invocation is for a test configuration. If false, execute the query and commit.
	 * @throws Exception If any error occurred during the store.
	 */
	private void store(Datasource datasource, List<EventPayload> events, boolean testMode) throws Exception {
		SRConnection connection = null;
		PreparedStatement statement = null;
		try {
			connection = datasource.getConnection();
			// Autocommit is off so the whole batch is committed together by the single commit
			// below.
			connection.setAutoCommit(false);

			// Test mode skips the table check, so a test run never creates a table.
			if (!testMode) {
				verifyTable(datasource, connection);
			}

			String columnQuoteChar = datasource.getTranslator().getColumnQuoteChar();
			// Any mode other than INSERT builds an UPDATE query.
			String query = config.mode() == DatabaseHandlerConfig.Mode.INSERT ? getInsertQuery(columnQuoteChar) : getUpdateQuery(columnQuoteChar);

			statement = connection.prepareStatement(query);
			for (EventPayload event : events) {
				// JDBC parameter indexes start at 1.
				int index = 1;
				for (Object parameter : getParameters(event)) {
					statement.setObject(index++, parameter);
				}
				statement.addBatch();
			}

			// In test mode the query is still prepared and every expression is evaluated and
			// bound, but nothing is executed or committed.
			if (!testMode) {
				statement.executeBatch();
				connection.commit();
			}
		} finally {
			// TODO: Should we do roll-back on exception?
			DBUtilities.close(statement);
			DBUtilities.close(connection);
		}
	}

	/**
	 * Verify that the table exists, and create it if necessary and configured so.
	 */
	void verifyTable(Datasource datasource, SRConnection connection) throws Exception {
		DBTableSchema table = new DBTableSchema(config.tableName(), datasource.getTranslator());
		TableState state = table.refreshTableState(connection);
		// An existing table is used as is; its columns are not compared with the mapping.
		if (!state.getTableExists()) {
			if (!config.autoCreateTable()) {
				throw new IllegalStateException("Table '%s' does not exist and 'automatically create table' option is not enabled.".formatted(config.tableName()));
			}

			// Each mapping type must be the exact name of a DataType constant, or valueOf throws.
			config.columnMappings().forEach(column -> table.addRequiredColumn(column.name(), DataType.valueOf(column.type())));

			if (config.timestampColumnEnabled()) {
				table.addRequiredColumn(config.timestampColumnName(), DataType.DateTime);
			}

			context.logger().debugf("Automatically creating table '%s'", config.tableName());
			table.createTable(connection);
		}
	}


	/**
	 * Generate the insert query where the columns and parameter markers are escaped and joined dynamically based on the column mapping being configured.
	 *
	 * @param columQuoteChar The quote character need to escape the column names.
	 * @return The insert query in the format: "INSERT INTO table (`column_name`) VALUES (?)".
	 */
	private String getInsertQuery(String columQuoteChar) {
		// For example, mappings "a" and "b" with quote char " give: INSERT INTO t ("a", "b")
		// VALUES (?, ?).
		StringJoiner columnNameJoiner = new StringJoiner(", ");
		StringJoiner parameterMarkerJoiner = new StringJoiner(", ");
		nameToColumnMapping.keySet().forEach(name -> {
			columnNameJoiner.add(columQuoteChar + name + columQuoteChar);
			parameterMarkerJoiner.add("?");
		});
		return "INSERT INTO %s (%s) VALUES (%s)".formatted(config.tableName(), columnNameJoiner, parameterMarkerJoiner);
	}

	/**
	 * Generate the update query where the columns/values and where clauses are escaped and joined dynamically based on the column mapping and where clauses being configured.
	 * Example query with 2 assignment and 3 where clause: "UPDATE table SET `col1` = ?, `col2` = ? WHERE `col0` = ? AND `col-1` < ? AND `col-2` != ?"
	 *
	 * @param columQuoteChar The quote character need to escape the column names.
	 * @return The update query in the format: "UPDATE table SET `column_name1` = ? WHERE `column_name2` < ?"
	 */
	private String getUpdateQuery(String columQuoteChar) {
		StringJoiner nameValuePairJoiner = new StringJoiner(", ");
		StringJoiner whereClauseJoiner = new StringJoiner(" AND ", " WHERE ", "")
				.setEmptyValue(""); // Ensure that no where clause produces empty string.
		nameToColumnMapping.forEach((name, exp) -> nameValuePairJoiner.add(columQuoteChar + name + columQuoteChar + " = ?"));
		// For where clauses the Column type field holds the comparison operator placed between the
		// column and the marker, e.g. "<" or "!=".
		whereClauseExpressions.forEach((col, exp) -> whereClauseJoiner.add(columQuoteChar + col.name() + columQuoteChar + " " + col.type() + " ?"));
		return "UPDATE %s SET %s%s".formatted(config.tableName(), nameValuePairJoiner, whereClauseJoiner);
	}

	/**
	 * Evaluate the expressions configured in the column mapping (and the where clauses in update mode) to get the parameters to the statement.
	 *
	 * @param event The current event payload.
	 * @return The parameters to be set on the statement.
	 * @throws ExpressionException If an error occurred when evaluating the expression.
	 */
	private List<Object> getParameters(EventPayload event) throws ExpressionException {
		List<Object> parameters = new ArrayList<>();

		// Use column type to determine the desired output type from each expression evaluation, rather than using the return value's type.
		for (Map.Entry<String, DatabaseHandlerConfig.Column> entry : nameToColumnMapping.entrySet()) {
			// The mapping type must name a DataType constant, the same as when creating the table.
			DataType dataType = DataType.valueOf(entry.getValue().type());
			EventStreamExpression expression = columnMappingExpressions.get(entry.getKey());
			parameters.add(expression.evaluateTyped(event, dataType.getJavaType()));
		}

		// Where values are appended after all SET values, in map order, to match the marker order
		// built by getUpdateQuery.
		if (config.mode() == DatabaseHandlerConfig.Mode.UPDATE) {
			for (Map.Entry<DatabaseHandlerConfig.Column, EventStreamExpression> entry : whereClauseExpressions.entrySet()) {
				// The raw value is bound without coercion, because a where clause's type field
				// holds an operator rather than a DataType.
				parameters.add(entry.getValue().evaluate(event).getValue());
			}
		}

		return parameters;
	}
}
