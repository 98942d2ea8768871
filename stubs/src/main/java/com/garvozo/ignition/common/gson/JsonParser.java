// Stand-in for the host platform's JSON parser, handed on to Gson.
package com.garvozo.ignition.common.gson;

public final class JsonParser {
    private JsonParser() {
    }

    public static JsonElement parseString(String json) {
        return new JsonElement(com.google.gson.JsonParser.parseString(json));
    }
}
