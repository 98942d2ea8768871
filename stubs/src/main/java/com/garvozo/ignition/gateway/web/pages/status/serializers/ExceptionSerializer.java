// Stand-in for the host platform's JSON form of an exception: its type, message and cause.
package com.garvozo.ignition.gateway.web.pages.status.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ExceptionSerializer implements JsonSerializer<Throwable> {
    @Override
    public JsonElement serialize(Throwable t, Type type, JsonSerializationContext ctx) {
        JsonObject o = new JsonObject();
        o.addProperty("type", t.getClass().getName());
        o.addProperty("message", t.getLocalizedMessage());
        if (t.getCause() != null && t.getCause() != t) {
            o.add("cause", serialize(t.getCause(), type, ctx));
        }
        return o;
    }
}
