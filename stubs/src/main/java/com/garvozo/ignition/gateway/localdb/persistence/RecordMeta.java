// Stand-in for the host platform's schema of a stored settings record: its table name and fields.
package com.garvozo.ignition.gateway.localdb.persistence;

import java.util.ArrayList;
import java.util.List;

public class RecordMeta<R extends PersistentRecord> {
    private final Class<R> recordClass;
    private final String tableName;
    private final List<Field<?>> fields = new ArrayList<>();

    public RecordMeta(Class<R> recordClass, String tableName) {
        this.recordClass = recordClass;
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Field<?>> getFields() {
        return fields;
    }

    void add(Field<?> field) {
        fields.add(field);
    }
}
