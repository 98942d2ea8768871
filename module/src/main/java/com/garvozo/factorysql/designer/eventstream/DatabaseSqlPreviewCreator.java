/*
 * Builds an HTML-marked-up SQL preview from the column mappings, where-clause items, table name
 * and optional timestamp column held in read-only publishers, and submits it to the previewer
 * publisher. The constructor subscribes to all five inputs, so any emission rebuilds the preview;
 * setCommandType does the same when the statement kind changes. getSql picks a template by command
 * type and fills it from the clause builders, which read each input's latest emission. Keywords
 * and values are wrapped in spans whose classes installStyleSheet styles in a JEditorPane.
 */
package com.garvozo.factorysql.designer.eventstream;

import com.garvozo.factorysql.designer.eventstream.columnmapping.DatabaseColumnMappingItem;
import com.garvozo.factorysql.designer.eventstream.whereclause.DatabaseWhereClauseItem;
import com.garvozo.ignition.designer.mvvm.PropertyPublisher;
import com.garvozo.ignition.designer.mvvm.PropertyPublisherReadOnly;
import com.garvozo.ignition.designer.mvvm.PropertySubscriber;

import java.io.StringReader;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class DatabaseSqlPreviewCreator {

    private final PropertyPublisherReadOnly<List<DatabaseColumnMappingItem>> columns;
    private final PropertyPublisherReadOnly<List<DatabaseWhereClauseItem>> whereClauses;
    private final PropertyPublisherReadOnly<String> tableName;
    private final PropertyPublisherReadOnly<String> selectedTimestampColumn;
    private final PropertyPublisherReadOnly<Boolean> timestampColumnEnabled;
    private final PropertyPublisher<String> previewer;

    public enum CommandType {
        SELECT,
        INSERT,
        UPDATE
    }

    /**
     * Every clause builder and getSql branch on this, so changing it through setCommandType is
     * what triggers a rebuild.
     */
    private CommandType commandType = CommandType.SELECT;

    public void setCommandType(CommandType type) {
        if(commandType == type) return;
        commandType = type;
        updatePreview();
    }

    public DatabaseSqlPreviewCreator(
            PropertyPublisherReadOnly<List<DatabaseColumnMappingItem>> columns,
            PropertyPublisherReadOnly<List<DatabaseWhereClauseItem>> whereClauses,
            PropertyPublisherReadOnly<String> tableName,
            PropertyPublisherReadOnly<String> selectedTimestampColumn,
            PropertyPublisherReadOnly<Boolean> timestampColumnEnabled,
            PropertyPublisher<String> previewer) {
        this.columns = columns;
        this.whereClauses = whereClauses;
        this.tableName = tableName;
        this.selectedTimestampColumn = selectedTimestampColumn;
        this.timestampColumnEnabled = timestampColumnEnabled;
        this.previewer = previewer;
        // Only emissions trigger a rebuild. The builders stream the lists and unbox the Boolean,
        // so every publisher's last emission must be non-null whenever a preview is built.
        this.columns.subscribe(PropertySubscriber.create(subscription -> {}, it -> updatePreview()));
        this.tableName.subscribe(PropertySubscriber.create(subscription -> {}, it -> updatePreview()));
        this.whereClauses.subscribe(PropertySubscriber.create(subscription -> {}, it -> updatePreview()));
        this.selectedTimestampColumn.subscribe(PropertySubscriber.create(subscription -> {}, it -> updatePreview()));
        this.timestampColumnEnabled.subscribe(PropertySubscriber.create(subscription -> {}, it -> updatePreview()));
    }

    public void updatePreview() {
        previewer.submitDistinct(getSql());
    }

    public String getSql() {
        // With no columns and no where items the preview is empty, whatever the table name.
        if(getColumnClause().isBlank() && getWhereClause().isBlank() )
            return "";
        // For SELECT with columns a and b, table t and one item id = 5, this gives SELECT a, b
        // <br>FROM t <br>WHERE id = 5, with the keywords and the value in spans. The WHERE line is
        // dropped when there are no where items, and UPDATE follows the same rule.
        return switch(commandType) {
            case SELECT -> getWhereClause().isBlank() ?
                    (applyKeyword("SELECT", " %s <br>") + applyKeyword("FROM", " %s")).formatted(getColumnClause(), getTableName()) :
                    (applyKeyword("SELECT", " %s <br>") + applyKeyword("FROM", " %s <br>") + applyKeyword("WHERE", " %s")).formatted(getColumnClause(), getTableName(), getWhereClause());
            // INSERT ignores where items, and both clauses arrive already in parentheses. For
            // example, with timestamp column ts enabled this gives INSERT INTO t (a, ts) VALUES
            // (5, CURRENT_TIMESTAMP).
            case INSERT -> (applyKeyword("INSERT INTO", " %s %s <br>") + applyKeyword("VALUES", " %s")).formatted(getTableName(), getColumnClause(), getValueClause());
            case UPDATE -> getWhereClause().isBlank() ?
                    (applyKeyword("UPDATE", " %s <br>") + applyKeyword("SET", " %s")).formatted(getTableName(), getColumnClause()) :
                    (applyKeyword("UPDATE", " %s <br>") + applyKeyword("SET", " %s <br>") + applyKeyword("WHERE", " %s"))
                            .formatted(getTableName(), getColumnClause(), getWhereClause());
            default -> throw new IllegalStateException("Should never reach this state");
        };
    }

    public String getTableName() {
        return tableName.lastEmission();
    }

    /**
     * SELECT gives a bare name list, INSERT gives the same list in parentheses, and UPDATE gives
     * name = value pairs.
     */
    public String getColumnClause() {
        return switch (commandType) {
            case SELECT -> getSelectOrInsertColumnClause();
            case INSERT -> getInsertColumnClause();
            case UPDATE -> getUpdateColumnClause();
        };
    }

    private String getInsertColumnClause() {
        String clause = getSelectOrInsertColumnClause();
        if(clause.isBlank()) return "";
        return "(%s)".formatted(clause);
    }

    private String getSelectOrInsertColumnClause() {
        var joiner = new StringJoiner(", ");
        // Mapping order is kept. The timestamp column is appended last, only when it is enabled
        // and its name is non-empty, which lines it up with the CURRENT_TIMESTAMP that
        // getValueClause adds in the same position.
        columns.lastEmission().stream().map(it -> it.getColumn().name()).forEach(joiner::add);
        if(timestampColumnEnabled.lastEmission() && !StringUtils.isEmpty(selectedTimestampColumn.lastEmission()))
            joiner.add(selectedTimestampColumn.lastEmission());
        return joiner.toString();
    }

    private String getUpdateColumnClause() {
        final String clauseFormat = "%s = %s";
        var joiner = new StringJoiner(", ");
        // A String-typed column a with value x becomes a = 'x', and a non-string column keeps its
        // value unquoted.
        columns.lastEmission().stream().map(it -> clauseFormat.formatted(it.getColumn().name(), applyValue(it.getColumn().value().data(), it.getColumn().type()))).forEach(joiner::add);
        if(timestampColumnEnabled.lastEmission() && !StringUtils.isEmpty(selectedTimestampColumn.lastEmission()))
            joiner.add(clauseFormat.formatted(selectedTimestampColumn.lastEmission(), applyKeyword("CURRENT_TIMESTAMP")));
        return joiner.toString();
    }

    public String getValueClause() {
        if(commandType != CommandType.INSERT) return "";
        var joiner = new StringJoiner(", ");
        columns.lastEmission().stream().map(it -> "%s".formatted(applyValue(it.getColumn().value().data(), it.getColumn().type()))).forEach(joiner::add);
        if(timestampColumnEnabled.lastEmission() && !StringUtils.isEmpty(selectedTimestampColumn.lastEmission()))
            joiner.add(applyKeyword("CURRENT_TIMESTAMP"));
        // Unlike getInsertColumnClause, this always adds parentheses, so it still yields () when
        // there are no values.
        return "(%s)".formatted(joiner.toString());
    }

    public String getWhereClause() {
        // Items are joined with a highlighted AND. The operator is HTML-escaped so < and > display
        // as text. The empty type passed to applyValue means expressions are never quoted.
        var joiner = new StringJoiner(" " + applyKeyword("AND") + " ");
        whereClauses.lastEmission().stream().map(it -> "%s %s %s".formatted(it.getColumn().name(), StringEscapeUtils.escapeHtml4(it.operator()), applyValue(it.expression().data(), "")))
                .forEach(joiner::add);
        return joiner.toString();
    }

    private static String applyKeyword(String value) {
        return applyKeyword(value, "");
    }

    /**
     * The appended text sits outside the span, so only the keyword gets the keyword style.
     */
    private static String applyKeyword(String value, String appendText) {
        return "<span class='keyword'>%s</span>".formatted(value) + appendText;
    }

    /**
     * The type is compared ignoring case, so the String choice from the type combo box quotes the
     * value, while any other type or null leaves it unquoted. The value is HTML-escaped in both
     * cases.
     */
    private static String applyValue(String value, String type) {
        if(StringUtils.equalsIgnoreCase(type, "string")) {
            return "<span class='value-string'>'%s'</span>".formatted(StringEscapeUtils.escapeHtml4(value));
        }
        return "<span class='value-other'>%s</span>".formatted(StringEscapeUtils.escapeHtml4(value));
    }

    /**
     * Styles the keyword, value-string and value-other classes emitted above, and replaces the
     * pane's editor kit. HTMLEditorKit.getStyleSheet returns the stylesheet shared by kits in the
     * same app context, so these rules also reach other HTML panes.
     */
    public static void installStyleSheet(JEditorPane pane) {
        HTMLEditorKit kit = new HTMLEditorKit();
        StyleSheet styleSheet = kit.getStyleSheet();
        String cssRules =
                ".keyword { color: #347FC4; font-weight: bold }" +
                ".value-string { color: #8C2155; }" +
                ".value-other { color: #32936F; }";

        try (StringReader reader = new StringReader(cssRules)) {
            styleSheet.loadRules(reader, null);
        } catch (Exception e) {
        }
        pane.setEditorKit(kit);
    }
}
