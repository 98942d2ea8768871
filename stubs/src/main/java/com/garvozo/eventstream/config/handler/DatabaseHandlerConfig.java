// Stand-in for the event-stream module's database handler configuration.
package com.garvozo.eventstream.config.handler;

import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public record DatabaseHandlerConfig(Mode mode, boolean bypassStoreForward, String datasourceName, String tableName,
                                    boolean autoCreateTable, boolean timestampColumnEnabled, String timestampColumnName,
                                    List<Column> columnMappings, List<Column> whereClauses) {
    public enum Mode { INSERT, UPDATE }

    /** A column name, its type (or operator, in a where clause) and its value expression. */
    public record Column(String name, String type, ExpressionValue value) { }

    public static DatabaseHandlerConfig fromJson(JsonObject json) {
        if (json == null || !json.has("mode")) {
            return new DatabaseHandlerConfig(Mode.INSERT, false, "", "", true, true, "", List.of(), List.of());
        }
        return new DatabaseHandlerConfig(Mode.valueOf((String) json.get("mode")),
                Boolean.TRUE.equals(json.get("bypassStoreForward")), (String) json.get("datasource"),
                (String) json.get("table"), Boolean.TRUE.equals(json.get("autoCreateTable")),
                Boolean.TRUE.equals(json.get("timestampColumnEnabled")), (String) json.get("timestampColumn"),
                columns(json.get("columns")), columns(json.get("where")));
    }

    @SuppressWarnings("unchecked")
    private static List<Column> columns(Object o) {
        List<Column> ret = new ArrayList<>();
        if (o instanceof List) {
            for (Object c : (List<Object>) o) {
                JsonObject j = (JsonObject) c;
                ret.add(new Column((String) j.get("name"), (String) j.get("type"),
                        Boolean.TRUE.equals(j.get("static")) ? ExpressionValue.staticField((String) j.get("value"))
                                : ExpressionValue.expressionField((String) j.get("value"))));
            }
        }
        return ret;
    }

    public JsonObject toJson() {
        JsonObject j = new JsonObject();
        j.addProperty("mode", mode.name());
        j.addProperty("bypassStoreForward", bypassStoreForward);
        j.addProperty("datasource", datasourceName);
        j.addProperty("table", tableName);
        j.addProperty("autoCreateTable", autoCreateTable);
        j.addProperty("timestampColumnEnabled", timestampColumnEnabled);
        j.addProperty("timestampColumn", timestampColumnName);
        j.add("columns", toJson(columnMappings));
        j.add("where", toJson(whereClauses));
        return j;
    }

    private static List<JsonObject> toJson(List<Column> cols) {
        List<JsonObject> ret = new ArrayList<>();
        for (Column c : cols) {
            JsonObject o = new JsonObject();
            o.addProperty("name", c.name());
            o.addProperty("type", c.type());
            o.addProperty("value", c.value() == null ? null : c.value().data());
            o.addProperty("static", c.value() != null && !c.value().isExpression());
            ret.add(o);
        }
        return ret;
    }
}
