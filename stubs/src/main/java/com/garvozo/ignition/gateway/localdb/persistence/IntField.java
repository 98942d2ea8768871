// Stand-in for the host platform's integer field.
package com.garvozo.ignition.gateway.localdb.persistence;

import simpleorm.dataset.SFieldFlags;

public class IntField extends Field<Integer> {
    public IntField(RecordMeta<?> meta, String name, SFieldFlags... flags) {
        super(meta, name, flags);
    }

    public IntField setDefault(int value) {
        setDefaultValue(value);
        return this;
    }
}
