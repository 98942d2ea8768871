// Stand-in for the host platform's JSON object, held by an org.json object.
package com.garvozo.ignition.common.gson;

import org.json.JSONObject;

public class JsonObject {
    private final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    /** Parses JSON text. */
    public JsonObject(String text) {
        this(new JSONObject(text));
    }

    public JsonObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
