// Stand-in for the event-stream module's database handler configuration, with its JSON form.
package com.garvozo.eventstream.config.handler;

import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.gson.JsonObject;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public record DatabaseHandlerConfig(Mode mode, boolean bypassStoreForward, String datasourceName, String tableName,
                                    boolean autoCreateTable, boolean timestampColumnEnabled, String timestampColumnName,
                                    List<Column> columnMappings, List<Column> whereClauses) {

    public enum Mode {
        INSERT,
        UPDATE
    }

    /** A column name, its type (or a where-clause operator) and the value to put there. */
    public record Column(String name, String type, ExpressionValue value) {
    }

    /** The configuration in the JSON object; a null object or a missing field gives the default. */
    public static DatabaseHandlerConfig fromJson(JsonObject json) {
        JSONObject o = json == null ? new JSONObject() : json.getJSONObject();
        return new DatabaseHandlerConfig(Mode.valueOf(o.optString("mode", Mode.INSERT.name())), o.optBoolean("bypassStoreForward"),
                o.optString("datasourceName"), o.optString("tableName"), o.optBoolean("autoCreateTable", true),
                o.optBoolean("timestampColumnEnabled"), o.optString("timestampColumnName"),
                columns(o.optJSONArray("columnMappings")), columns(o.optJSONArray("whereClauses")));
    }

    public JsonObject toJson() {
        JSONObject o = new JSONObject();
        o.put("mode", mode.name());
        o.put("bypassStoreForward", bypassStoreForward);
        o.put("datasourceName", datasourceName == null ? "" : datasourceName);
        o.put("tableName", tableName == null ? "" : tableName);
        o.put("autoCreateTable", autoCreateTable);
        o.put("timestampColumnEnabled", timestampColumnEnabled);
        o.put("timestampColumnName", timestampColumnName == null ? "" : timestampColumnName);
        o.put("columnMappings", json(columnMappings));
        o.put("whereClauses", json(whereClauses));
        return new JsonObject(o);
    }

    private static List<Column> columns(JSONArray a) {
        List<Column> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            JSONObject v = c.optJSONObject("value", new JSONObject());
            list.add(new Column(c.optString("name"), c.optString("type"),
                    new ExpressionValue(v.optBoolean("expression"), v.optString("value"))));
        }
        return list;
    }

    private static JSONArray json(List<Column> columns) {
        JSONArray a = new JSONArray();
        for (Column c : columns == null ? List.<Column>of() : columns) {
            JSONObject v = new JSONObject();
            v.put("expression", c.value() != null && c.value().isExpression());
            v.put("value", c.value() == null ? "" : c.value().value());
            a.put(new JSONObject().put("name", c.name()).put("type", c.type()).put("value", v));
        }
        return a;
    }
}
