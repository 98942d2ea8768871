// Stand-in for the host platform's field of a stored settings record.
package com.garvozo.ignition.gateway.localdb.persistence;

import simpleorm.dataset.SFieldFlags;

import java.util.EnumSet;
import java.util.Set;

public class Field<T> {
    private final String name;
    private final Set<SFieldFlags> flags = EnumSet.noneOf(SFieldFlags.class);
    private final FormMeta formMeta = new FormMeta();
    private T defaultValue;

    protected Field(RecordMeta<?> meta, String name, SFieldFlags... flags) {
        this.name = name;
        this.flags.addAll(java.util.List.of(flags));
        meta.add(this);
    }

    public String getName() {
        return name;
    }

    public Set<SFieldFlags> getFlags() {
        return flags;
    }

    public Field<T> addFlag(SFieldFlags flag) {
        flags.add(flag);
        return this;
    }

    public T getDefault() {
        return defaultValue;
    }

    protected void setDefaultValue(T value) {
        this.defaultValue = value;
    }

    public FormMeta getFormMeta() {
        return formMeta;
    }

    /** How the field shows on a generated settings form. */
    public static class FormMeta {
        private boolean visible = true;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
