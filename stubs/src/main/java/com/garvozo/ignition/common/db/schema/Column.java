// Stand-in for the host platform's database column description.
package com.garvozo.ignition.common.db.schema;

public class Column {
    private final String name;
    private final int sqlType;

    public Column(String name, int sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

}
