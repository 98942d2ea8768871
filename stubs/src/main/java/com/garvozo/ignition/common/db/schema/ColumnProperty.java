// Stand-in for the host platform's column properties for table creation.
package com.garvozo.ignition.common.db.schema;

public enum ColumnProperty {
    Indexed, AutoIncrement, PrimaryKey, NotNull
}
