// Stand-in for the host platform's data type classes: a Java class for each.
package com.garvozo.ignition.common.sqltags.model.types;

public enum DataTypeClass {
    String(java.lang.String.class),
    Integer(java.lang.Integer.class),
    Float(java.lang.Double.class),
    Boolean(java.lang.Boolean.class),
    DateTime(java.util.Date.class);

    private final Class<?> javaType;

    DataTypeClass(Class<?> javaType) {
        this.javaType = javaType;
    }

    public Class<?> getJavaType() {
        return javaType;
    }
}
