// Stand-in for the host platform's field that refers to a record of another table through a key field.
package com.garvozo.ignition.gateway.localdb.persistence;

import simpleorm.dataset.SFieldFlags;

public class ReferenceField<R extends PersistentRecord> extends Field<R> {
    private final RecordMeta<?> target;
    private final LongField keyField;

    public ReferenceField(RecordMeta<?> meta, RecordMeta<?> target, String name, LongField keyField, SFieldFlags... flags) {
        super(meta, name, flags);
        this.target = target;
        this.keyField = keyField;
    }

    public RecordMeta<?> getTarget() {
        return target;
    }
}
