/*
 * Builds a SQL text preview from the handler's column mappings, where clauses and table name, and
 * writes it into a shared string publisher. The constructor subscribes to all three inputs, so
 * each emission recomputes the text through updatePreview, which submits the string only when it
 * changed. The command type is set separately with setCommandType and takes effect on the next
 * recomputation.
 */
package com.garvozo.factorysql.designer.eventstream;

import com.garvozo.factorysql.designer.eventstream.columnmapping.DatabaseColumnMappingItem;
import com.garvozo.factorysql.designer.eventstream.whereclause.DatabaseWhereClauseItem;
import com.garvozo.ignition.designer.mvvm.PropertyPublisher;
import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly;
import com.garvozo.ignition.designer.mvvm.PropertySubscriber;

import java.util.List;
import java.util.StringJoiner;

public class DatabaseSqlPreviewCreator {
	private final PropertyPublisherReadOnly<List<DatabaseColumnMappingItem>> columns;
	private final PropertyPublisherReadOnly<List<DatabaseWhereClauseItem>> whereClauses;
	private final PropertyPublisherReadOnly<String> tableName;
	private final PropertyPublisher<String> previewer;

	/**
	 * Does not refresh the preview itself; the new type appears the next time updatePreview runs.
	 */
	public void setCommandType(CommandType type) {
		this.commandType = type;
	}


	public enum CommandType {
		SELECT,
		INSERT,
		UPDATE
	}

	/**
	 * SELECT until a caller sets another type.
	 */
	private CommandType commandType = CommandType.SELECT;

	public DatabaseSqlPreviewCreator(PropertyPublisherReadOnly<List<DatabaseColumnMappingItem>> columns,
									 PropertyPublisherReadOnly<List<DatabaseWhereClauseItem>> whereClauses,
									 PropertyPublisherReadOnly<String> tableName,
									 PropertyPublisher<String> previewer) {
		this.columns = columns;
		this.whereClauses = whereClauses;
		this.tableName = tableName;
		this.previewer = previewer;

		// The first lambda ignores the subscription handle; every emitted value simply triggers a
		// recompute.
		columns.subscribe(PropertySubscriber.create(
				(subscription) -> {},
				(it) -> updatePreview()));

		tableName.subscribe(PropertySubscriber.create(
				(subscription) -> {},
				(it) -> updatePreview()));

		whereClauses.subscribe(PropertySubscriber.create(
				(subscription) -> {},
				(it) -> updatePreview()));
	}

	public void updatePreview() {
		// The distinct submit skips the emission when the text is unchanged.
		previewer.submitDistinct(getSql());
	}

	public String getSql() {
		// With neither columns nor where clauses the preview is empty. With where clauses only,
		// the statement still renders, using an empty column clause.
		if (getColumnClause().isBlank() && getWhereClause().isBlank()) {
			return "";
		}

		return switch (commandType) {
			case SELECT -> {
				if (getWhereClause().isBlank()) {
					 yield "SELECT %s FROM %s".formatted(getColumnClause(), getTableName());
				} else {
					yield "SELECT %s FROM %s WHERE %s".formatted(getColumnClause(), getTableName(), getWhereClause());
				}
			}

			// For example, columns id=7 and name=x on table events give "INSERT INTO events (id,
			// name) VALUES ('7', 'x')".
			case INSERT -> "INSERT INTO %s %s VALUES %s".formatted(getTableName(), getColumnClause(), getValueClause());

			case UPDATE -> {
				if (getWhereClause().isBlank()) {
					yield "UPDATE %s SET %s".formatted(getTableName(), getColumnClause());
				} else {
					// For example, "UPDATE events SET level = '3' WHERE id = 7". Values are quoted
					// but where-clause expressions are not.
					yield "UPDATE %s SET %s WHERE %s".formatted(getTableName(), getColumnClause(), getWhereClause());
				}
			}

			default -> throw new IllegalStateException("Should never reach this state");
		};
	}

	public String getTableName() {
		return tableName.lastEmission();
	}

	public String getColumnClause() {
		return switch (commandType) {
			case SELECT -> getSelectColumnClause();
			case INSERT -> getInsertColumnClause();
			case UPDATE -> getUpdateColumnClause();
		};
	}

	private String getInsertColumnClause() {
		String clause = getSelectColumnClause();
		if (clause.isBlank()) {
			return "";
		} else {
			return "(%s)".formatted(clause);
		}
	}

	/**
	 * Column names are joined with ", " in list order; an empty list gives "".
	 */
	private String getSelectColumnClause() {
		var joiner = new StringJoiner(", ");
		columns.lastEmission()
				.stream()
				.map(it -> it.getColumn().name())
				.forEach(joiner::add);

		return joiner.toString();
	}

	private String getUpdateColumnClause() {
		var joiner = new StringJoiner(", ");
		columns.lastEmission()
				.stream()
				.map(it -> "%s = '%s'".formatted(it.getColumn().name(), it.getColumn().value().data()))
				.forEach(joiner::add);

		return joiner.toString();
	}

	public String getValueClause() {
		// Only INSERT has a value list; every other type gets an empty string.
		if (commandType != CommandType.INSERT) {
			return "";
		}

		var joiner = new StringJoiner(", ");
		columns.lastEmission()
				.stream()
				.map(it -> "'%s'".formatted(it.getColumn().value().data()))
				.forEach(joiner::add);

		return "(%s)".formatted(joiner.toString());
	}

	public String getWhereClause() {
		// Each clause renders as name, operator and expression data, with the clauses joined by
		// AND; for example, "id = 7 AND line > 2".
		var joiner = new StringJoiner(" AND ");
		whereClauses.lastEmission()
				.stream()
				.map(it -> "%s %s %s".formatted(it.getColumn().name(), it.operator(), it.expression().data()))
				.forEach(joiner::add);

		return joiner.toString();
	}
}
