// Stand-in for the host platform's text field.
package com.garvozo.ignition.gateway.localdb.persistence;

import simpleorm.dataset.SFieldFlags;

public class StringField extends Field<String> {
    public StringField(RecordMeta<?> meta, String name, SFieldFlags... flags) {
        super(meta, name, flags);
    }

    public StringField setDefault(String value) {
        setDefaultValue(value);
        return this;
    }
}
