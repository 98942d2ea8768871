// Stand-in for the event-stream module's designer side: opens the handler editors registered with it.
package com.garvozo.eventstream.designer;

import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.garvozo.eventstream.designer.api.handler.HandlerEditor;
import com.garvozo.eventstream.designer.api.handler.HandlerEditorRegistry;
import com.garvozo.ignition.common.db.schema.Column;
import com.garvozo.ignition.common.db.schema.Table;
import com.garvozo.ignition.common.db.schema.TableType;
import com.garvozo.ignition.common.expressions.ConstantExpression;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;
import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.common.expressions.parsing.ELParserHarness;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.designer.db.DesignerDatasourceMetaProviderImpl;
import com.garvozo.ignition.designer.gui.DatasourceComboBox;
import java.util.List;

/**
 * Stand-in for the event-stream module's designer side: it opens the editor registered for a
 * handler type on a handler's JSON settings. The editors' context lists the datasources, tables and
 * columns the designer host knows of, and checks expressions with the host's expression parser.
 */
public class EventStreamDesignerModule implements EventStreamContext {
    public static final String MODULE_ID = "com.garvozo.eventstream";
    private final FunctionFactory functions;

    public EventStreamDesignerModule(FunctionFactory functions) {
        this.functions = functions;
    }

    /** A new editor for the handler type, filled with the settings; null when none is registered. */
    public HandlerEditor openEditor(String handlerTypeId, JsonObject config) {
        HandlerEditor editor = HandlerEditorRegistry.get().createEditor(handlerTypeId, this);
        if (editor != null) {
            editor.initialize(this, config);
        }
        return editor;
    }

    public FunctionFactory functionFactory() {
        return functions;
    }

    public List<String> listDatasources() {
        return DatasourceComboBox.getDatasources();
    }

    public List<String> listTables(String datasource) throws Exception {
        return new DesignerDatasourceMetaProviderImpl().getTables(datasource, TableType.Table);
    }

    public List<String> listTableColumns(String datasource, String table) throws Exception {
        Table t = new DesignerDatasourceMetaProviderImpl().getTableInfo(datasource, table, TableType.Table);
        return t == null ? List.of() : t.getColumns().stream().map(Column::getName).toList();
    }

    /** Checks the expression's syntax; any reference is taken as valid. */
    public Rpc rpc() {
        return value -> {
            if (!value.isExpression()) {
                return null;
            }
            try {
                new ELParserHarness().parse(value.value(), new ExpressionParseContext() {
                    public Expression createBoundExpression(String path) {
                        return new ConstantExpression(null);
                    }

                    public FunctionFactory getFunctionFactory() {
                        return functions;
                    }
                });
                return null;
            } catch (ExpressionException | RuntimeException e) {
                return e.getMessage();
            }
        };
    }
}
