// Stand-in for the host platform's group of fields on a generated settings form.
package com.garvozo.ignition.gateway.localdb.persistence;

import java.util.ArrayList;
import java.util.List;

public class Category {
    private final String key;
    private final int order;
    private final List<Field<?>> fields = new ArrayList<>();

    public Category(String key, int order) {
        this.key = key;
        this.order = order;
    }

    public Category include(Field<?>... included) {
        fields.addAll(List.of(included));
        return this;
    }

    public String getKey() {
        return key;
    }

    public List<Field<?>> getFields() {
        return fields;
    }
}
