// Stand-in for the host platform's tag properties: each has a Java type and a default value.
package com.garvozo.ignition.common.sqltags.model;

import com.garvozo.ignition.common.config.Property;

import java.util.Date;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public enum TagProp implements Property {
    Name(String.class, ""),
    Value(Object.class, null),
    Quality(Integer.class, 0),
    LastChange(Date.class, null),
    DataType(Integer.class, null),
    Documentation(String.class, ""),
    Deadband(Double.class, 0.0),
    ScaleMode(Integer.class, 0),
    Expression(String.class, ""),
    ExpressionType(Integer.class, 0),
    QueryType(Integer.class, 0),
    QueryParameters(Map.class, null),
    SQLBindingDatasource(String.class, ""),
    OPCServer(String.class, ""),
    OPCItemPath(String.class, ""),
    OPCWriteBackServer(String.class, ""),
    OPCWriteBackItemPath(String.class, "");

    private final Class type;
    private final Object defaultValue;

    TagProp(Class type, Object defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public Class getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /** The property of this name, ignoring case, or null. */
    public static TagProp getProp(String name) {
        for (TagProp p : values()) if (p.name().equalsIgnoreCase(name)) return p;
        return null;
    }
}
