package com.garvozo.ignition.common.db.schema;

/** Stand-in for the host platform's column properties for table creation. */
public enum ColumnProperty {
    Indexed, AutoIncrement, PrimaryKey, NotNull
}
