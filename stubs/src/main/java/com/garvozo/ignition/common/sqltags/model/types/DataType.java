// Stand-in for the host platform's tag data types: each has an int code and a Java class.
package com.garvozo.ignition.common.sqltags.model.types;

import java.util.Date;

public enum DataType {
    Int2(1, Short.class),
    Int4(2, Integer.class),
    Int8(3, Long.class),
    Float4(4, Float.class),
    Float8(5, Double.class),
    Boolean(6, java.lang.Boolean.class),
    String(7, java.lang.String.class),
    DateTime(8, Date.class),
    DataSet(9, Object.class);

    private final int intValue;
    private final Class<?> javaType;

    DataType(int intValue, Class<?> javaType) {
        this.intValue = intValue;
        this.javaType = javaType;
    }

    public int getIntValue() {
        return intValue;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    /** The class of the type; DataSet has none. */
    public DataTypeClass getTypeClass() {
        if (isFloatingPoint()) return DataTypeClass.Float;
        if (isNumeric()) return DataTypeClass.Integer;
        if (this == Boolean) return DataTypeClass.Boolean;
        if (this == DateTime) return DataTypeClass.DateTime;
        return this == String ? DataTypeClass.String : null;
    }

    public boolean isFloatingPoint() {
        return this == Float4 || this == Float8;
    }

    /** None of these types holds an array. */
    public boolean isArray() {
        return false;
    }

    public boolean isNumeric() {
        return Number.class.isAssignableFrom(javaType);
    }

    /** The first type whose Java class is, or is a supertype of, the given class; String when none is. */
    public static DataType getTypeForClass(Class<?> c) {
        for (DataType t : values()) {
            if (t.javaType.equals(c)) return t;
        }
        for (DataType t : values()) {
            if (c != null && t != DataSet && t.javaType.isAssignableFrom(c)) return t;
        }
        return String;
    }
}
