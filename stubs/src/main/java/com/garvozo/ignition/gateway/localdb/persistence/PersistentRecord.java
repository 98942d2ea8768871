// Stand-in for the host platform's stored settings record: field values, falling back to the field defaults.
package com.garvozo.ignition.gateway.localdb.persistence;

import java.util.HashMap;
import java.util.Map;

public abstract class PersistentRecord {
    private final Map<Field<?>, Object> values = new HashMap<>();

    public abstract RecordMeta<?> getMeta();

    public <T> void set(Field<T> field, T value) {
        values.put(field, value);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Field<T> field) {
        return values.containsKey(field) ? (T) values.get(field) : field.getDefault();
    }

    public String getString(Field<String> field) {
        return get(field);
    }

    public int getInt(Field<Integer> field) {
        Integer v = get(field);
        return v == null ? 0 : v;
    }

    public long getLong(Field<Long> field) {
        Long v = get(field);
        return v == null ? 0L : v;
    }

    public boolean getBoolean(Field<Boolean> field) {
        return Boolean.TRUE.equals(get(field));
    }
}
